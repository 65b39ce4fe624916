/*
 * Runnable that at once scrolls the map, without animation, so the content point (x, y), given in
 * unscaled units, sits at the view's centre at the current scale.
 */
package app.citymap;

import com.melvovio.svg.library.MelvovioMapView;

public final class MoveToPointTask implements Runnable {
    public final MelvovioMapView mapView;
    public final float x;
    public final float y;

    public MoveToPointTask(MelvovioMapView mapView, float x, float y) {
        this.mapView = mapView;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run() {
        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "moveToPoint x[" + x + "] y[" + y + "]");
        float scale = mapView.getScale();
        // Scales the point to pixels and subtracts half the view size; e.g. scale 2, x 300 and
        // width 400 give 600 - 200 = 400.
        float xScrollTo = (scale * x) - (mapView.getWidth() / 2);
        float yScrollTo = (scale * y) - (mapView.getHeight() / 2);
        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "moveToPoint scale[" + scale + "] xScrollTo[" + xScrollTo + "] yScrollTo[" + yScrollTo + "]");
        mapView.setScrollX((int) xScrollTo);
        mapView.setScrollY((int) yScrollTo);
    }
}
