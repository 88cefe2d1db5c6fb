// Stand-in for the map SDK's MapView (the map SDK, a renderer, can't be had here): a plain view that
// draws the markers as dots around the camera target. Dragging pans the camera; tapping a marker
// shows the info window from the map's adapter (else its title), and tapping that calls the click
// listener.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

public class MapView extends FrameLayout {
    private static final float MARKER_RADIUS = 24f;
    private final TencentMap map = new TencentMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;
    private View infoWindow;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xD8));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public TencentMap getMap() {
        return map;
    }

    /** The world pixel of a position at the camera's zoom (Web Mercator, 256 px tiles). */
    private static PointF toWorld(LatLng latLng, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return new PointF((float) ((latLng.longitude + 180) / 360 * size), (float) (y * size));
    }

    private static LatLng fromWorld(double x, double y, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double lng = x / size * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, lng);
    }

    /** The screen point of a position. */
    public PointF toScreen(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        PointF p = toWorld(latLng, camera.zoom);
        // The projection uses only the camera's target and zoom; tilt and bearing are ignored
        // here, unlike the SDK, which rotates and tilts the map by them.
        PointF c = toWorld(camera.target, camera.zoom);
        return new PointF(p.x - c.x + getWidth() / 2f, p.y - c.y + getHeight() / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.getMarkers()) {
            PointF p = toScreen(marker.getPosition());
            // Every marker is drawn as a plain circle, red when it has an icon resource and blue
            // when not, whereas the SDK draws the marker's own icon bitmap.
            paint.setColor(marker.getIconResource() == 0 ? Color.BLUE : Color.RED);
            canvas.drawCircle(p.x, p.y, MARKER_RADIUS / 2, paint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = event.getX();
            downY = lastY = event.getY();
            dragging = false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger dragging pans the camera; there is no pinch or double-tap zoom here,
        // unlike the SDK's map gestures.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    panBy(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (map.getOnCameraChangeListener() != null) {
                        map.getOnCameraChangeListener().onCameraChangeFinished(map.getCameraPosition());
                    }
                } else {
                    tap(event.getX(), event.getY());
                }
                break;
        }
        return true;
    }

    private void panBy(float dx, float dy) {
        CameraPosition camera = map.getCameraPosition();
        PointF c = toWorld(camera.target, camera.zoom);
        LatLng target = fromWorld(c.x + dx, c.y + dy, camera.zoom);
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing)));
    }

    private void tap(float x, float y) {
        if (infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
        }
        for (final Marker marker : map.getMarkers()) {
            PointF p = toScreen(marker.getPosition());
            if (Math.hypot(p.x - x, p.y - y) <= MARKER_RADIUS) {
                infoWindow = map.getInfoWindowAdapter() != null ? map.getInfoWindowAdapter().getInfoWindow(marker) : null;
                if (infoWindow == null) {
                    // the default window: the marker's title
                    TextView title = new TextView(getContext());
                    title.setText(marker.getTitle());
                    title.setBackgroundColor(Color.WHITE);
                    infoWindow = title;
                }
                infoWindow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (map.getOnInfoWindowClickListener() != null) {
                            map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
                        }
                    }
                });
                addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                infoWindow.measure(0, 0);
                infoWindow.setX(p.x - infoWindow.getMeasuredWidth() / 2f);
                infoWindow.setY(p.y - MARKER_RADIUS - infoWindow.getMeasuredHeight());
                return;
            }
        }
    }
}
