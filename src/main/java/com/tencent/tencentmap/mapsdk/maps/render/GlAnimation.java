package com.tencent.tencentmap.mapsdk.maps.render;

import android.os.SystemClock;

import com.tencent.map.lib.basemap.data.GeoPoint;

/**
 * A timed animation of a drawn element, stepped by AnimationTimer; it reports its values to a
 * listener.
 */
public abstract class GlAnimation {
    public interface AnimationListener {
        void onAlpha(float alpha);

        void onRatio(float ratio);

        void onRotate(float angle, float x, float y, float z);

        void onScale(float x, float y);

        void onMove(int x, int y);
    }

    protected AnimationListener listener;
    private long duration = 500L;
    private long startTime;

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Starts from now; from and to are the positions of a moving animation, null for others.
     */
    public void start(GeoPoint from, GeoPoint to) {
        startTime = SystemClock.uptimeMillis();
        step(startTime);
        AnimationTimer.add(this);
    }

    public void release() {
        AnimationTimer.remove(this);
        listener = null;
    }

    /**
     * Applies the animation at a time; false once it has reached its end.
     */
    boolean step(long now) {
        float ratio = duration <= 0 ? 1f : Math.min(1f, (now - startTime) / (float) duration);
        AnimationListener l = listener;
        if (l != null) {
            apply(l, ratio);
            l.onRatio(ratio);
        }
        return ratio < 1f;
    }

    protected abstract void apply(AnimationListener listener, float ratio);
}
