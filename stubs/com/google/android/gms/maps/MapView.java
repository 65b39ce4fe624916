// Stand-in for the Google Maps SDK (play-services-maps): a plain view in place of the tiled map
// renderer. Draws the map's lines and markers in a Web Mercator projection of 256dp per world
// at zoom 0 on a plain background. A tap reports a map click, a double tap zooms in one step
// about the tapped point and dragging pans.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MapView extends View {
    private static final int BACKGROUND = 0xffeeeae2;

    final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;

    public MapView(Context context) {
        super(context);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                map.click(fromScreen(e.getX(), e.getY(), map.getCameraPosition().zoom));
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomAbout(e.getX(), e.getY(), map.getCameraPosition().zoom + 1);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The camera moves by the drag, so the map follows the finger.
                map.moveTo(fromScreen(widthPx() / 2f + dx, heightPx() / 2f + dy, map.getCameraPosition().zoom), map.getCameraPosition().zoom);
                return true;
            }
        });
    }

    /** World coordinates of a point, in dp at the zoom (0..256 * 2^zoom on each axis). */
    static double[] project(LatLng point, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
        return new double[]{(point.longitude + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    static LatLng unproject(double x, double y, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double n = Math.PI - 2 * Math.PI * y / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / size * 360 - 180);
    }

    int widthPx() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int heightPx() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    /** Screen position in pixels of a point under the current camera. */
    private float[] toScreen(LatLng point) {
        float density = getResources().getDisplayMetrics().density;
        float zoom = map.getCameraPosition().zoom;
        double[] p = project(point, zoom);
        double[] c = project(map.getCameraPosition().target, zoom);
        return new float[]{(float) ((p[0] - c[0]) * density + widthPx() / 2f), (float) ((p[1] - c[1]) * density + heightPx() / 2f)};
    }

    private LatLng fromScreen(float x, float y, float zoom) {
        float density = getResources().getDisplayMetrics().density;
        double[] c = project(map.getCameraPosition().target, zoom);
        return unproject(c[0] + (x - widthPx() / 2f) / density, c[1] + (y - heightPx() / 2f) / density, zoom);
    }

    // Moves the camera to the zoom, keeping the point under (x, y) where it is on screen.
    private void zoomAbout(float x, float y, float zoom) {
        LatLng point = fromScreen(x, y, map.getCameraPosition().zoom);
        float density = getResources().getDisplayMetrics().density;
        double[] p = project(point, zoom);
        map.moveTo(unproject(p[0] - (x - widthPx() / 2f) / density, p[1] - (y - heightPx() / 2f) / density, zoom), zoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        List<Polyline> lines = new ArrayList<>(map.polylines);
        lines.sort(Comparator.comparingDouble(Polyline::getZIndex));
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : lines) {
            if (!line.isVisible() || line.getPoints().isEmpty()) {
                continue;
            }
            Path path = new Path();
            for (LatLng point : line.getPoints()) {
                float[] s = toScreen(point);
                if (path.isEmpty()) {
                    path.moveTo(s[0], s[1]);
                } else {
                    path.lineTo(s[0], s[1]);
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        List<Marker> markers = new ArrayList<>(map.markers);
        markers.sort(Comparator.comparingDouble(Marker::getZIndex));
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : markers) {
            if (!marker.isVisible()) {
                continue;
            }
            float[] s = toScreen(marker.getPosition());
            BitmapDescriptor icon = marker.getIcon();
            if (icon != null) {
                float left = s[0] - marker.getAnchorU() * icon.bitmap.getWidth();
                float top = s[1] - marker.getAnchorV() * icon.bitmap.getHeight();
                // Only icons wholly on the view are drawn.
                if (left >= 0 && top >= 0 && left + icon.bitmap.getWidth() <= getWidth() && top + icon.bitmap.getHeight() <= getHeight()) {
                    canvas.drawBitmap(icon.bitmap, left, top, null);
                }
            } else {
                // The SDK's default pin, as a plain red dot.
                paint.setColor(0xffd93025);
                canvas.drawCircle(s[0], s[1], 8 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }
}
