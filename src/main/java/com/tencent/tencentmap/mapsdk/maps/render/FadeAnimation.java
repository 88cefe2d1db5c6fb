/*
 * Interpolates alpha linearly; for example, a fade from 1 to 0 at ratio 0.25 reports 0.75.
 * GlAnimation supplies the ratio from the elapsed time.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * Fades the alpha from one value to another.
 */
public class FadeAnimation extends GlAnimation {
    private final float from;
    private final float to;

    public FadeAnimation(float from, float to) {
        this.from = from;
        this.to = to;
    }

    @Override
    protected void apply(AnimationListener listener, float ratio) {
        listener.onAlpha(from + (to - from) * ratio);
    }
}
