/*
 * Watches pinch gestures on a MelvovioMapView only to write a debug line, and never scales the
 * view itself.
 */
package app.citymap;

import android.view.ScaleGestureDetector;

import com.melvovio.svg.library.MelvovioMapView;

public final class PinchZoomListener implements ScaleGestureDetector.OnScaleGestureListener
{
    public final MelvovioMapView mapView;

    public PinchZoomListener(MelvovioMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector pScaleGestureDetector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector pScaleGestureDetector) {
        final float MIN_PINCH_OUT_THRESHOLD = 0.7f;
        if (MIN_PINCH_OUT_THRESHOLD > pScaleGestureDetector.getScaleFactor()) {

            if (mapView.interactionListener != null) {
                SvgLog.logDebug(MelvovioMapView.class.getName(),
                        "Pinch Out Detected");
            }
        }
        // Returning false leaves the event unhandled, so ScaleGestureDetector keeps measuring the
        // factor from the gesture start: 0.6 logs and 0.8 does not.
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector pScaleGestureDetector) {
    }
}
