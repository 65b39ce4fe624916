/*
 * Turns gestures detected on the map view into map actions: a double tap zooms in by 1.4 around
 * the tapped point with animated scroll and scale, and a confirmed single tap either reports a
 * marker hit to the view's action listener or sends the tap back to the view as a synthetic
 * ACTION_UP. A scroll notifies the view's interaction listener. Each callback reads and writes
 * state held on the view passed to the constructor; the listener keeps no state of its own.
 */
package app.citymap;

import android.animation.ObjectAnimator;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.svg.library.MelvovioMapView;

public final class MapGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final MelvovioMapView mapView;

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "onDown");
        return false;
    }

    public MapGestureListener(MelvovioMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "single tap up");
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "Scroll detected");
        // Any exception from the listener is swallowed so scrolling
        // still proceeds.
        InteractionListener interactionListener = mapView.interactionListener;
        if (interactionListener != null) {
            try {
                interactionListener.onMapScroll();
            } catch (Exception unused) {
            }
        }
        // SimpleOnGestureListener's default returns false, so the scroll is still reported as not
        // consumed after the callback has run.
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent motionEvent) {
        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "Double tap detected");
        // Consumes every event of the double-tap sequence; the zoom itself is done once, in
        // onDoubleTap.
        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "Double tap detected");
        if (AnalyticsManager.instance != null) {
            AnalyticsManager.getInstance().logEvent("MapView_Double_Tap");
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "perform double tap view x[" + x + "] y[" + y + "]");
        float scale = mapView.getScale();
        // Each double tap multiplies the current scale by 1.4, e.g. 2.0 becomes 2.8.
        float newScale = scale * 1.4f;
        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "perform double tap scale[" + scale + "] new[" + newScale + "]");
        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "perform double tap w[" + mapView.getWidth() + "] h[" + mapView.getHeight() + "]");
        float viewScrollX = mapView.getScrollX();
        float viewScrollY = mapView.getScrollY();
        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "view position is x[" + viewScrollX + "] y[" + viewScrollY + "]");
        // minScale and maxScale are compared with the scale divided by screen density, so the
        // limits are per density unit; with density 2 and maxScale 1.2, a new scale of 2.8 (1.4
        // per unit) is cut back to 2.4.
        if (newScale / mapView.getResources().getDisplayMetrics().density < mapView.minScale) {
            newScale = mapView.minScale * mapView.getResources().getDisplayMetrics().density;
        }
        if (newScale / mapView.getResources().getDisplayMetrics().density > mapView.maxScale) {
            newScale = mapView.maxScale * mapView.getResources().getDisplayMetrics().density;
        }
        // Maps the tapped point into content at the old scale, (scroll + tap) / scale, then back
        // to pixels at the clamped new scale; e.g. scrollX 100, x 200, scale 2, newScale 2.8 gives
        // 140 + 280 = 420.
        float scrollX = ((viewScrollX / scale) * newScale) + ((x / scale) * newScale);
        float scrollY = ((viewScrollY / scale) * newScale) + ((y / scale) * newScale);
        // Subtracting half the view size puts that point in the middle of the view, not under the
        // finger; with width 600 the example scrolls to 420 - 300 = 120. getWidth() / 2 is integer
        // division.
        float xScrollTo = scrollX - (mapView.getWidth() / 2);
        float yScrollTo = scrollY - (mapView.getHeight() / 2);
        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "new scale[" + newScale + "] xScrollTo[" + xScrollTo + "] yScrollTo[" + yScrollTo + "]");
        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "current X[" + mapView.getScrollX() + "] Y[" + mapView.getScrollY() + "]");
        int[] scrollXValues = new int[2];
        scrollXValues[0] = mapView.getScrollX();
        scrollXValues[1] = (int) xScrollTo;
        // ObjectAnimator finds the view's setScrollX, setScrollY and setScaleOfView setters by
        // property name, so the names must match setters on the view; the int casts drop any
        // fraction of the target scroll.
        ObjectAnimator animatorX = ObjectAnimator.ofInt(mapView, "scrollX", scrollXValues);
        int[] scrollYValues = new int[2];
        scrollYValues[0] = mapView.getScrollY();
        scrollYValues[1] = (int) yScrollTo;
        ObjectAnimator animatorY = ObjectAnimator.ofInt(mapView, "scrollY", scrollYValues);
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(mapView, "scaleOfView", new float[]{mapView.getScale(), newScale});
        // All three animators use the platform medium animation time and are started back to back,
        // so scroll and scale move together.
        animatorX.setDuration(mapView.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        animatorY.setDuration(mapView.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        scaleAnimator.setDuration(mapView.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        scaleAnimator.start();
        animatorX.start();
        animatorY.start();
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        boolean isToMarkerTapped = false;

        float viewX = event.getX();
        float viewY = event.getY();

        float scaledX;
        float scaledY;

        MotionEvent forwardedEvent;

        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "onSingleTapConfirmed single tap confirmed");

        // The synthetic event is stamped with the current time and ends 100 ms later; the real
        // tap's times are not reused.
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100L;

        // Only the scroll offset is added, without dividing by scale, so marker bounds are tested
        // in pixels at the current scale; e.g. a tap at x 50 with scrollX 300 tests 350.
        scaledX = viewX + mapView.getScrollX();
        scaledY = viewY + mapView.getScrollY();

        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "onSingleTapConfirmed single tap [" + viewX + "] [" + viewY + "]");
        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "onSingleTapConfirmed single tap scroll [" + mapView.getScrollX() + "] [" + mapView.getScrollY() + "]");
        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "onSingleTapConfirmed single tap scaled [" + scaledX + "] [" + scaledY + "]");
        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "onSingleTapConfirmed tap getScale[" + mapView.getScale() + "]");

        boolean isFromMarkerTapped = false;
        MarkerInfo fromMarker = mapView.fromMarker;
        if (fromMarker != null && fromMarker.bounds != null && fromMarker.bounds.contains(scaledX, scaledY)) {
            SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "onSingleTapConfirmed fromMarker tap");
            isFromMarkerTapped = true;
        }
        MarkerInfo toMarker = mapView.toMarker;
        RectF toBounds;
        if (toMarker != null && (toBounds = toMarker.bounds) != null && toBounds.contains(scaledX, scaledY)) {
            SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "onSingleTapConfirmed toMarker tap");
            isToMarkerTapped = true;
        }

        // A hit on either marker keeps the tap from reaching the map. The listener gets true when
        // the to-marker was hit, even if the from-marker was hit too, and false when only the
        // from-marker was hit.
        if (isToMarkerTapped || isFromMarkerTapped) {
            SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "onSingleTapConfirmed don't dispatch tap to map");
            ActionListener listener = mapView.actionListener;
            if (listener != null) {
                listener.onMarkerTap(isToMarkerTapped);
            }
        } else {
            SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "onSingleTapConfirmed tap on map");

            // Re-sends the tap at its original view coordinates as a lone ACTION_UP with no
            // preceding down.
            forwardedEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, viewX, viewY, 0);

            // The flag is set before dispatching, so it is already true when the view handles the
            // synthetic event; the event is recycled afterwards because obtain() took it from the
            // pool.
            mapView.skipNextTouch = true;
            mapView.dispatchTouchEvent(forwardedEvent);
            forwardedEvent.recycle();
        }

        return true;
    }
}
