// Stand-in for the ad SDK's error codes (an ad service, not rebuilt).
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
