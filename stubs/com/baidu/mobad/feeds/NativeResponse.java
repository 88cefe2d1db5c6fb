// Stand-in for the ad SDK's ad response (an ad service, not rebuilt); the stand-in never makes one.
package com.baidu.mobad.feeds;

import android.webkit.WebView;

public interface NativeResponse {
    enum MaterialType {
        NORMAL, VIDEO, HTML
    }

    MaterialType getMaterialType();

    String getImageUrl();

    WebView getWebView();
}
