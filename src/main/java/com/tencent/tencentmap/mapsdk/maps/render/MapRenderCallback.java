/*
 * Operations a GL renderer calls: release, recycle, redraw checks, frame drawing and drag
 * handling.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import javax.microedition.khronos.opengles.GL10;

public interface MapRenderCallback {
   void release();

   void recycle();

   boolean needsRedraw();

   void drawFrame(GL10 gl);

   boolean onDrag(float x, float y);
}
