/*
 * An image view that is clickable by default and can show one background bitmap when pressed and
 * another otherwise. clearBackground undoes this, turning off clicks and dropping the background.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

public class PressableImageView extends ImageView {
    
    public PressableImageView(Context context) {
        super(context);
        this.setClickable(true);
    }

    public void setBackgroundBitmaps(Context context, Bitmap bmpNormal, Bitmap bmpSelected) {
        StateListDrawable stateDrawable = new StateListDrawable();
        Drawable normalDr = new BitmapDrawable(context.getResources(), bmpNormal);
        Drawable selectedDr = new BitmapDrawable(context.getResources(), bmpSelected);
        // StateListDrawable uses the first entry whose state set matches, so the pressed entry
        // must come before the plain enabled one; otherwise a pressed view would match
        // ENABLED_STATE_SET first and never show the selected bitmap.
        stateDrawable.addState(PRESSED_ENABLED_STATE_SET, selectedDr);
        stateDrawable.addState(ENABLED_STATE_SET, normalDr);
        setBackgroundDrawable(stateDrawable);
    }
    
    public void clearBackground() {
        this.setClickable(false);
        Drawable drBack = getBackground();
        if (drBack != null) {
            // Detaching the callback stops the old drawable from referring back to this view once
            // it is replaced.
            drBack.setCallback(null);
        }
        setBackgroundDrawable(null);
    }
}
