/*
 * Holds one heat-map tile, keyed by tile column, tile row and zoom, together with its bitmap and
 * its top-left and bottom-right corners in the coordinates the caller supplies. Setting a non-null
 * bitmap starts a 250 ms fade animation from 0 to 1, and the animation listener writes each step
 * into the alpha field. recycle frees the bitmap and releases the animation.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Bitmap;

import com.tencent.map.lib.basemap.data.DoublePoint;

public class HeatTile {
    private DoublePoint topLeft;
    private DoublePoint bottomRight;
    private FadeAnimation fadeAnimation;
    private float alpha = 0f;
    /**
     * Only alpha changes matter to a tile, so every other animation callback is left empty.
     */
    private GlAnimation.AnimationListener animationListener = new GlAnimation.AnimationListener() {
        @Override
        public void onAlpha(float alph) {
            alpha = alph;
        }

        @Override
        public void onRatio(float ratio) {
        }

        @Override
        public void onRotate(float angle, float x, float y, float z) {
        }

        @Override
        public void onScale(float x, float y) {
        }

        @Override
        public void onMove(int x, int y) {
        }
    };
    private volatile boolean fading = false;
    private boolean visible = true;
    private Bitmap bitmap = null;
    private final int tileX, tileY, zoom;

    public HeatTile(int tileX, int tileY, int zoom) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.zoom = zoom;
    }

    /**
     * The animation is released only while a bitmap is present; with a null bitmap this call does
     * nothing.
     */
    public void recycle() {
        if (bitmap != null) {

            if (fadeAnimation != null) {
                fadeAnimation.release();
                fadeAnimation = null;
            }
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Identity depends only on the tile address, so two tiles with different bitmaps or corners
     * still compare equal when their column, row and zoom match.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HeatTile)) {
            return false;
        }
        HeatTile other = (HeatTile) o;
        return tileX == other.tileX && tileY == other.tileY
                && zoom == other.zoom;
    }

    /**
     * For example, column 1, row 2, zoom 3 gives 7 + 22 + 39 = 68.
     */
    public int hashCode() {
        return tileX * 7 + tileY * 11 + zoom * 13;
    }

    /**
     * For example, column 3, row 5, zoom 18 prints "3-5-18-", with the trailing dash included.
     */
    public String toString() {
        StringBuilder strBuild = new StringBuilder(24);
        strBuild.append(tileX);
        strBuild.append("-");
        strBuild.append(tileY);
        strBuild.append("-");
        strBuild.append(zoom);
        strBuild.append("-");
        return strBuild.toString();
    }

    public int getTileX() {
        return tileX;
    }

    public int getTileY() {
        return tileY;
    }

    public int getZoom() {
        return zoom;
    }

    /**
     * Replaces any current animation with a new one running from the given alpha to fully opaque
     * over 250 ms; the listener receives the intermediate values.
     */
    public void fadeIn(float alpha) {
        fading = true;
        this.alpha = alpha;
        fadeAnimation = new FadeAnimation(alpha, 1f);
        fadeAnimation.setListener(animationListener);
        fadeAnimation.setDuration(250L);
        fadeAnimation.start(null, null);
    }

    /**
     * A null bitmap is ignored and the old bitmap is kept; any other bitmap restarts the fade from
     * fully transparent.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.bitmap = bitmap;
            fadeIn(0f);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public DoublePoint getTopLeft() {
        return topLeft;
    }

    public void setTopLeft(DoublePoint leftTop20) {
        this.topLeft = leftTop20;
    }

    public DoublePoint getBottomRight() {
        return bottomRight;
    }

    public void setBottomRight(DoublePoint rightBottom20) {
        this.bottomRight = rightBottom20;
    }
}
