// Stand-in for the Google Maps SDK (play-services-maps): the map of a MapView. Keeps its
// markers and lines, a camera (target and zoom) and the click and camera-idle listeners; there
// are no tiles. Camera moves happen at once and report idle on the main thread afterwards.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleMap {
    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    final MapView view;
    final List<Marker> markers = new CopyOnWriteArrayList<>();
    final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private OnMapClickListener clickListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void animateCamera(CameraUpdate update) {
        LatLngBounds bounds = update.bounds;
        double[] sw = MapView.project(bounds.southwest, 0);
        double[] ne = MapView.project(bounds.northeast, 0);
        float density = view.getResources().getDisplayMetrics().density;
        float width = (view.widthPx() - 2 * update.padding) / density;
        float height = (view.heightPx() - 2 * update.padding) / density;
        double scale = Math.min(width / Math.max(ne[0] - sw[0], 1e-9), height / Math.max(sw[1] - ne[1], 1e-9));
        float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
        moveTo(MapView.unproject((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2, 0), zoom);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    // Called by the view's gestures and by camera updates.
    void moveTo(LatLng target, float zoom) {
        camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        redraw();
        // Idle is posted after every move, so a drag reports it once per scroll step. The SDK
        // reports idle only once the camera has stopped moving.
        mainHandler.post(() -> {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    void click(LatLng point) {
        if (clickListener != null) {
            clickListener.onMapClick(point);
        }
    }

    /** Redraws the view after a change of a marker or line. */
    public void redraw() {
        view.postInvalidate();
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        redraw();
    }

    public void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
        redraw();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
