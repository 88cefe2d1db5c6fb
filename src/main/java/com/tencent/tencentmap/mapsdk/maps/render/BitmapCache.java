/*
 * Syncs marker icons and lines with the native map by frame generations. Each cycle, updateIcon
 * and drawLine submit what is still shown: icons are recorded in currentIcons and are added
 * natively or, if dirty, updated, while lines are registered once and then have points, width,
 * arrow, colour and texture pushed. update must follow: it removes native markers for icons seen
 * last cycle but not this one, rolls currentIcons into lastIcons, and removes lines not drawn
 * since the previous update.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;

import com.tencent.map.lib.basemap.data.GeoPoint;
import com.tencent.map.lib.gl.model.GLIcon;
import com.tencent.map.lib.util.StringUtil;
import com.tencent.map.lib.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BitmapCache {
  /**
   * Native ids of registered lines; it is a copy-on-write list so removeUnusedLines can remove
   * entries while iterating its snapshot.
   */
  private CopyOnWriteArrayList<Integer> lineIds;
  /**
   * Per line id, whether its width was already scaled; this is passed back to the native
   * removeLine.
   */
  private SparseBooleanArray lineFlags;
  private ArrayList<Integer> usedLineIds;
  private MapContext mapContext;
  public HashMap<Integer, GLIcon> lastIcons;
  public HashMap<Integer, GLIcon> currentIcons;
  private MapJni jni;

  public void updateIcon(GeoPoint geopoint, GLIcon icon, boolean flat, int angle, boolean rotateWithMap, boolean clockwise, int zIndex) {
    float rotate;
    if (clockwise) {
      // Clockwise icons are mirrored, so a rotate angle of 30 becomes 330.
      rotate = 360F - icon.getRotateAngle();
    } else {
      rotate = icon.getRotateAngle();
    }
    // An icon is known when its display id was in last cycle's set. Only dirty ones are re-sent,
    // but every known icon is recorded so that update keeps it.
    if (lastIcons.containsKey(icon.mDisplayId)) {
        if (icon.isDirty()) {
            jni.updateMarker(icon.mDisplayId, icon.getIconName(), icon.mPositionX, icon.mPositionY,
                    icon.getAnchroX(), icon.getAnchorY(), icon.getScaleX(), icon.getScaleY(), icon.getAlpha(),
                    rotate, flat, icon.isFixPos(), icon.isFastLoad(), icon.isAvoidAnno(), zIndex);
            // When the icon name changed, the new bitmap is cached and the old name's entry is
            // dropped.
            if (icon.isIconChanged()) {
                com.tencent.map.lib.util.IconCache.put(icon.getIconName(), icon.getTextureBm(0));
                com.tencent.map.lib.util.IconCache.remove(icon.getLastName());
                icon.setIconChanged(false);
            }
        }
        currentIcons.put(icon.mDisplayId, icon);
    } else {
        // The native layer assigns the display id, which then keys the icon in both maps.
        icon.mDisplayId = jni.addMarker(icon.getIconName(), icon.mPositionX, icon.mPositionY,
                icon.getAnchroX(), icon.getAnchorY(), icon.getScaleX(), icon.getScaleY(), icon.getAlpha(),
                rotate, flat, icon.isFixPos(), icon.isFastLoad(), icon.isAvoidAnno(), zIndex);
        com.tencent.map.lib.util.IconCache.put(icon.getIconName(), icon.getTextureBm(0));
        icon.setIconChanged(false);
        icon.setDirty(false);
        currentIcons.put(icon.mDisplayId, icon);
    }
  }

  public void update() {
    removeStaleIcons();
    swapIcons();
    removeUnusedLines();
  }

  private void removeStaleIcons() {
      ArrayList<Integer> removedList = new ArrayList<>();

      for (Map.Entry<Integer, GLIcon> entry : lastIcons.entrySet()) {
          Integer i = entry.getKey();
          GLIcon icon = entry.getValue();
          if (!currentIcons.containsKey(i)) {
              removedList.add(i);
              com.tencent.map.lib.util.IconCache.remove(icon.getIconName());
          }
      }

      // Removals go out in one native call, and no call is made when nothing went stale.
      int size = removedList.size();
      if (size > 0) {
          int[] removeArray = new int[size];
          for (int i = 0; i < size; i++) {
              removeArray[i] = removedList.get(i);
          }
          jni.removeMarkers(removeArray, size);
      }
  }

  private void swapIcons() {
    // Copies entries instead of swapping maps, so the public fields keep pointing at the same map
    // objects.
    lastIcons.clear();
    lastIcons.putAll(currentIcons);
    currentIcons.clear();
  }

  public static Bitmap loadBitmap(String s) {
    return com.tencent.map.lib.util.IconCache.get(s);
  }

  public MapContext getMapContext() {
    return mapContext;
  }

  BitmapCache(MapContext mapcontext, com.tencent.map.lib.gl.TextureCache textureCache, MapJni mapJni) {
    lineIds = new CopyOnWriteArrayList<>();
    lineFlags = new SparseBooleanArray();
    usedLineIds = new ArrayList<>();
    mapContext = mapcontext;
    jni = mapJni;
    lastIcons = new HashMap<>();
    currentIcons = new HashMap<>();
  }

  private int addLine(LineOverlay line) {
    if (mapContext instanceof MapContextImpl && line != null && !line.isWidthScaled()) {
      Context context = ((MapContextImpl)mapContext).getContext();
      // An unscaled width is multiplied by screen density, so 5 at density 2 becomes 10. This
      // needs an Android Context, so it is skipped unless mapContext is a MapContextImpl.
      line.setWidth(line.getWidth() * SystemUtil.getDensity(context));
    }
    int lineId = mapContext.getMapJni().addLine(line);
    line.setLineId(lineId);
    if (!lineIds.contains(lineId)) {
      lineIds.add(lineId);
      lineFlags.append(lineId, line.isWidthScaled());
    }
    return lineId;
  }

  public void removeLine(int id) {
    mapContext.getMapJni().removeLine(id, lineFlags.get(id));
    lineFlags.delete(id);
    lineIds.remove((Integer)id);
  }

  public void drawLine(LineOverlay line) {
    // Registration happens once per id; every later draw only pushes state through the jni calls
    // below, ending in commitLine.
    if (!lineIds.contains(line.getId())) {
      int id = addLine(line);
      line.setId(id);
      jni.initLine(line);
    }
    if (!usedLineIds.contains(line.getId())) {
        usedLineIds.add(line.getId());
    }
    jni.updateLinePoints(line);
    jni.updateLineWidth(line);
    if (line.isArrowVisible()) {
        jni.showLineArrow(line);
    } else {
        jni.hideLineArrow(line);
    }
    jni.updateLineColor(line);
    String name = line.getTextureName();
    if (!StringUtil.isEmpty(name)) {
        jni.updateLineTexture(line);
    }
    jni.commitLine(line);
  }

  private void removeUnusedLines() {
    Iterator<Integer> i = lineIds.iterator();
    do {
      if (!i.hasNext()) {
        break;
      }
      int j = i.next();
      if (!usedLineIds.contains(j)) {
          removeLine(j);
      }
    } while (true);
    usedLineIds.clear();
  }

  public float getScale() {
    return mapContext.getMap().getScale();
  }
}
