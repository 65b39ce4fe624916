/*
 * Animates a map view's scroll over 300 ms so a content point ends up at the centre of the
 * viewport, using the same offset arithmetic as CentreMapTask.
 */
package app.citymap;

import android.animation.ObjectAnimator;

import com.melvovio.svg.library.MelvovioMapView;

public final class PanMapTask implements Runnable {
	public final MelvovioMapView mapView;
	public final int x;
	public final int y;

	public PanMapTask(MelvovioMapView mapView, int x, int y) {
		this.mapView = mapView;
		this.x = x;
		this.y = y;
	}

	@Override
	public final void run() {
		float scale = mapView.getScale();
		// Integer division halves the width, so a width of 801 subtracts 400. The float result is
		// truncated to int when the animation targets are built.
		float xScrollTo = this.x * scale - mapView.getWidth() / 2;
		float yScrollTo = this.y * scale - mapView.getHeight() / 2;
		SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "panToPoint x[" + this.x + "] y[" + this.y + "]");
		SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "panToPoint scale[" + scale + "] xScrollTo[" + xScrollTo + "] yScrollTo[" + yScrollTo + "]");

		// Each axis animates from its current scroll to its target through the view's scrollX and
		// scrollY properties. The two animators start separately and run side by side.
		ObjectAnimator animatorX = ObjectAnimator.ofInt(mapView, "scrollX", mapView.getScrollX(), (int) xScrollTo);
		ObjectAnimator animatorY = ObjectAnimator.ofInt(mapView, "scrollY", mapView.getScrollY(), (int) yScrollTo);
		animatorX.setDuration(300L);
		animatorX.start();
		animatorY.setDuration(300L);
		animatorY.start();
	}
}
