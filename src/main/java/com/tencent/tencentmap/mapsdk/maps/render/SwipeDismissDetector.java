/*
 * Detects a rightward swipe that starts near the left screen edge. It calls onNotify once per
 * gesture after 12 px of movement and calls onDismiss on release after at least 34 px.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;

public class SwipeDismissDetector {
    private boolean edgeStarted = false;
    private boolean notified = false;
    private float startX = 0.0F;
    private float startY = 0.0F;
    private TencentMap.OnDismissCallback callback = null;

    public void setCallback(TencentMap.OnDismissCallback callback) {
        this.callback = callback;
    }

    public void onDown(float posX, float posY) {
        edgeStarted = false;
        notified = false;

        startX = posX;
        startY = posY;

        // Only presses at x of 34 or less arm the gesture; each new press clears the armed and
        // notified flags.
        if (posX <= 34.0F) {
            edgeStarted = true;
        }
    }

    public void onMove(float posX, float posY) {
        if (posX - startX >= 12.0F
                && edgeStarted
                && callback != null
                && !notified) {
            callback.onNotify();
            notified = true;
        }
    }

    public void onUp(float posX, float posY) {
        if (posX - startX >= 34.0F
                && edgeStarted && callback != null) {
            callback.onDismiss();
        }
    }
}
