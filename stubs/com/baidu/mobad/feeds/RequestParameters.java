// Stand-in for the ad SDK's request parameters (an ad service, not rebuilt): the stand-in makes no
// ad, so the size and download policy are not kept.
package com.baidu.mobad.feeds;

public class RequestParameters {
    public static class Builder {
        public Builder setWidth(int width) {
            return this;
        }

        public Builder setHeight(int height) {
            return this;
        }

        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
