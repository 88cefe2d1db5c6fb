/*
 * Keeps overlay elements in three layers (background, middle and foreground) and draws them in
 * that order each frame. All three lists share the elements lock; draw and hitTest copy them under
 * it and work on the copy outside it. Removal has two steps: removeElement drops an element from
 * the lists at once and queues it, and the next draw sends the queued display ids to the native
 * layer before drawing. Taps go to overlays first, topmost first, and only unclaimed taps are
 * resolved by the native tapped-element query.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.map.lib.mapstructure.TappedElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OverlayManager {
	private ArrayList<OverlayElement> elements;
    private ArrayList<OverlayElement> foregroundElements;
    private ArrayList<OverlayElement> backgroundElements;
    /**
     * Scratch list reused within draw for each layer's copy; only draw touches it.
     */
    private ArrayList<OverlayElement> drawList;
    private ArrayList<OverlayElement> pendingRemovals;
    private ArrayList<OverlayElement> lineElements;
    /**
     * Render ids of selected lines found during the middle pass; they are marked after all layers
     * are drawn.
     */
    private ArrayList<Integer> selectedDisplayIds;
    /**
     * A negative value means no selection; draw then skips collecting and marking selected lines.
     */
    private int selectedId;
    private int selectedLayer;
    private PoiTapListener tapListener;
    private List<ElementClickListener> clickListeners;
    private EmptyTapListener emptyListener;
    private LabelClickListener labelListener;
    private com.tencent.map.lib.listener.MapListener mapListener;
    private MapContext mapContext;
    
    public void addElement(OverlayElement clickable) {
        synchronized (elements) {
            // Duplicates are ignored, so the middle list holds each element once.
            if (elements.contains(clickable)) {
                return;
            }
            elements.add(clickable);
        }
        mapContext.getMap().requestRender();
    }

    public void removeElement(OverlayElement clickable) {
        synchronized (elements) {
            if (elements.remove(clickable))
                mapContext.getMap().requestRender();
            if (foregroundElements.remove(clickable))
                mapContext.getMap().requestRender();
            if (backgroundElements.remove(clickable))
                mapContext.getMap().requestRender();
            // Queued even when the element was in none of the lists, so its display ids are still
            // removed natively.
            pendingRemovals.add(clickable);
        }
    }

    public boolean draw(BitmapCache bitmapcache, MapProjection mapprojection) {
        // Removals queued since the last frame are sent to the native layer before anything is
        // drawn.
        removePendingElements();
        drawList.clear();
        synchronized (elements) {
            // Copying under the lock and drawing outside it lets other threads add or remove
            // elements while drawing runs.
            drawList.addAll(backgroundElements);
        }
        for (OverlayElement element : drawList)
            element.draw(bitmapcache, mapprojection);
        drawList.clear();
        synchronized (elements) {
            drawList.addAll(elements);
        }
        lineElements.clear();
        selectedDisplayIds.clear();
        for (OverlayElement element : drawList) {
            // Icon elements stay in drawList, so they get drawIcons here and draw again in the
            // generic pass below; lines are drawn here and then taken out.
            if (element instanceof IconElement) {
                ((IconElement) element).drawIcons(bitmapcache, mapprojection);
            } else if (element instanceof LineOverlay) {
                LineOverlay line = (LineOverlay)element;
                line.draw(bitmapcache, mapprojection);
                lineElements.add(line);
                if (selectedId >= 0 && line.isSelected()) {
                    selectedDisplayIds.add(line.getRenderId());
                }
            }
        }

        // Taking lines out keeps the generic pass from drawing them a second time.
        for (OverlayElement element : lineElements) {
            drawList.remove(element);
        }

        for (OverlayElement element : drawList) {
            if (element != null)
                element.draw(bitmapcache, mapprojection);
        }

        drawList.clear();
        synchronized (elements) {
            drawList.addAll(foregroundElements);
        }
        for (OverlayElement element : drawList) {
            if (element != null)
                element.draw(bitmapcache, mapprojection);
        }
        // Selection is applied last, once every selected line has been drawn and its render id
        // collected.
        if (selectedId >= 0) {
            Iterator<Integer> iterator = selectedDisplayIds.iterator();
            while (iterator.hasNext()) {
                Integer displayId = iterator.next();
                mapContext.getMapJni().setLineSelected(displayId, selectedId);
            }
        }
        return true;
    }

    private void removePendingElements() {
        synchronized (elements) {
            List<Integer> removedList = new ArrayList<>();
            int size = pendingRemovals.size();
            // A group contributes the display id of each DisplayElement item; negative display ids
            // are left out.
            for (int i = 0; i < size; i++) {
                OverlayElement element = pendingRemovals.get(i);
                if (element instanceof OverlayGroup) {
                    int overlayItemSize = ((OverlayGroup) element).size();
                    for (int j = 0; j < overlayItemSize; j++) {
                        OverlayElement overlayItem = ((OverlayGroup) element).getItem(j);
                        if (overlayItem instanceof DisplayElement) {
                            int displayId = ((DisplayElement) overlayItem).getDisplayId();
                            if (displayId >= 0) {
                                removedList.add(displayId);
                            }
                        }
                    }
                } else if (element instanceof DisplayElement) {
                    int displayId = ((DisplayElement)element).getDisplayId();
                    if (displayId >= 0) {
                        removedList.add(displayId);
                    }
                }
            }
            int removeSize = removedList.size();
            int[] removeArray = new int[removeSize];
            for (int i = 0; i < removeSize; i++) {
                removeArray[i] = removedList.get(i);
            }
            // This native call is made on every draw, with a zero-length array when nothing was
            // queued.
            mapContext.getMapJni().removeMarkers(removeArray, removeSize);
            pendingRemovals.clear();
        }
    }

    public boolean hitTest(MapProjection mapprojection, float x, float y) {
        ArrayList<OverlayElement> snapshot;
        boolean hit = false;
        synchronized (elements) {
            int size = backgroundElements.size() + elements.size() + foregroundElements.size();
            snapshot = new ArrayList<>(size);
            snapshot.addAll(backgroundElements);
            snapshot.addAll(elements);
            snapshot.addAll(foregroundElements);
        }
        // Snapshot order is background, middle, foreground, so walking it backwards offers the tap
        // to the topmost element first; the first onTap that returns true wins.
        for (int i = snapshot.size() - 1; i >= 0; i--) {
            OverlayElement element = snapshot.get(i);
            if (element == null) {
                continue;
            }
            if (element.onTap(mapprojection, x, y)) {
                hit = true;
                break;
            }
        }

        if (hit) {
            return true;
        } else {
            // No overlay claimed the tap, so the native map's element under the point decides.
            return handleTappedElement(x, y);
        }
    }

    public void setMapListener(com.tencent.map.lib.listener.MapListener maplistener) {
        mapListener = maplistener;
    }

    public void setPoiTapListener(PoiTapListener listener) {
        tapListener = listener;
    }

    public void setElementClickListeners(List<ElementClickListener> listeners) {
        clickListeners = listeners;
    }

    public void setEmptyTapListener(EmptyTapListener listener) {
        emptyListener = listener;
    }

    public void setLabelClickListener(LabelClickListener listener) {
        labelListener = listener;
    }

    public void setSelected(int id, int layer) {
        selectedId = id;
        selectedLayer = layer;
    }

    private boolean handleTappedElement(float winx, float winy) {
        boolean handled = false;
        TappedElement element = mapContext.getMapJni().getTappedElement(winx, winy);
        if (element != null) {
            // Branches depend on both type and listener: a POI tap with no POI listener falls
            // through to the empty-tap branch, which still returns false.
            if (element.type == MapJni.TAP_POI && tapListener != null) {
                // The element's pixel position is converted to a geographic point for the POI.
                tapListener.onPoiTap(new PoiInfo(element.name, com.tencent.map.lib.util.PointUtil.toGeoPoint(element.pixelX, element.pixelY)));
                handled = true;
            } else if (element.type == MapJni.TAP_LINE && clickListeners != null) {
                Iterator<ElementClickListener> clickListenerIterator = clickListeners.iterator();
                ElementClickListener clickListener = null;
                while (clickListenerIterator.hasNext()) {
                    clickListener = clickListenerIterator.next();
                    if (clickListener != null) {
                        clickListener.onClick();
                    }
                }
                handled = true;
            } else if (element.type == 7 && labelListener != null) {
                labelListener.onLabelClick(element.param2, element.nameLen);
                handled = true;
            } else if (emptyListener != null) {
                emptyListener.onEmptyTap();
            }
        }
        return handled;
    }
    
    public boolean handleTap(float winx, float winy) {
        boolean handled = false;
        TappedElement element = mapContext.getMapJni().getTappedElement(winx, winy);
        // Only type 3 counts, and it is handled even when no map listener is set.
        if (element != null && element.type == 3) {
            if (mapListener != null) {
                mapListener.onTap();
            }
            handled = true;
        }
        return handled;
    }
    
	public OverlayManager(MapContext mapcontext) {
		// Starts with no selection, so draw marks no lines until setSelected gives an id of 0 or
		// more.
		selectedId = -1;
        selectedLayer = -1;
        mapContext = mapcontext;
        elements = new ArrayList<OverlayElement>();
        foregroundElements = new ArrayList<OverlayElement>();
        backgroundElements = new ArrayList<OverlayElement>();
        drawList = new ArrayList<OverlayElement>();
        pendingRemovals = new ArrayList<OverlayElement>();
        lineElements = new ArrayList<OverlayElement>();
        selectedDisplayIds = new ArrayList<Integer>();
	}
}
