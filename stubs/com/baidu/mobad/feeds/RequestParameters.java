// Stand-in for the ad SDK's request parameters (an ad service, not rebuilt).
package com.baidu.mobad.feeds;

public class RequestParameters {
    private final int width;
    private final int height;

    private RequestParameters(Builder builder) {
        width = builder.width;
        height = builder.height;
    }

    public static class Builder {
        private int width;
        private int height;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
