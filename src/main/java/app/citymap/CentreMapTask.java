/*
 * Scrolls a map view so a content point sits at the centre of the viewport, then either re-centres
 * the map or fits it to a box.
 */
package app.citymap;

import com.melvovio.svg.library.MelvovioMapView;

public final class CentreMapTask implements Runnable {
	public final int bottom;
	public final int left;
	public final MelvovioMapView mapView;
	public final int right;
	public final int top;
	public final int x;
	public final int y;
	
	public CentreMapTask(MelvovioMapView mapView, int top, int bottom, int left, int right, int x, int y) {
		this.mapView = mapView;
		this.top = top;
		this.bottom = bottom;
		this.left = left;
		this.right = right;
		this.x = x;
		this.y = y;
	}

	@Override
	public final void run() {
		float scale = mapView.getScale();
		// The content coordinate times the current scale gives pixels, and subtracting half the
		// view width puts that point mid-screen. For example, x 500, scale 2 and width 800 give
		// 1000 - 400 = 600.
		float xScrollTo = this.x * scale - mapView.getWidth() / 2;
		float yScrollTo = this.y * scale - mapView.getHeight() / 2;
		SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "centreMapThenScaleToBox top[" + this.top + "] bottom[" + this.bottom + "] left[" + this.left + "] right[" + this.right + "]");
		SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "centreMapThenScaleToBox scale[" + scale + "] xScrollTo[" + xScrollTo + "] yScrollTo[" + yScrollTo + "]");

		mapView.setScrollX((int) xScrollTo);
		mapView.setScrollY((int) yScrollTo);

		// A box with zero height or zero width is not scaled to, so centreMap runs instead.
		// Otherwise the edges are passed in left, top, right, bottom order.
		if ((this.top - this.bottom) == 0 || (this.left - this.right) == 0) {
			mapView.centreMap();
		} else {
			mapView.scaleToBoundingBox(this.left, this.top, this.right, this.bottom);
		}
	}
}
