// Small replacement for the map engine library's marker icon (not had here): a named bitmap at a
// level-20 world position with its drawing options and change flags.
package com.tencent.map.lib.gl.model;

import android.graphics.Bitmap;

public class GLIcon {
    public int mDisplayId = -1;
    public float mPositionX;
    public float mPositionY;
    private String name;
    private String lastName;
    private Bitmap bitmap;
    private float anchorX = 0.5f;
    private float anchorY = 1f;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float alpha = 1f;
    private float rotateAngle;
    private boolean dirty;
    private boolean iconChanged;

    public GLIcon(String name, Bitmap bitmap, float x, float y) {
        this.name = name;
        this.bitmap = bitmap;
        mPositionX = x;
        mPositionY = y;
    }

    /** Swaps the bitmap: the icon is then dirty and changed, keeping the old name. */
    public void setIcon(String newName, Bitmap newBitmap) {
        lastName = name;
        name = newName;
        bitmap = newBitmap;
        dirty = true;
        iconChanged = true;
    }

    public String getIconName() {
        return name;
    }

    public String getLastName() {
        return lastName;
    }

    public Bitmap getTextureBm(int index) {
        return bitmap;
    }

    public float getAnchroX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public boolean isFixPos() {
        return false;
    }

    public boolean isFastLoad() {
        return false;
    }

    public boolean isAvoidAnno() {
        return false;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isIconChanged() {
        return iconChanged;
    }

    public void setIconChanged(boolean changed) {
        iconChanged = changed;
    }
}
