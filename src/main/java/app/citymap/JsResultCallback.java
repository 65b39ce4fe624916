/*
 * Receives the results of JavaScript run in the map view and acts on the kind chosen at
 * construction. Kinds 0, 3 and any other value only log. Kind 1 stores the base scale and runs a
 * viewport script whose result comes back through a new kind 2 callback. Kind 2 posts a task to
 * the main thread.
 */
package app.citymap;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.melvovio.svg.library.MelvovioMapView;

import ad.bridge.CallbackRunnable;

public final class JsResultCallback implements ValueCallback {
	public final int kind;
	public final MelvovioMapView mapView;

	public JsResultCallback(MelvovioMapView mapView, int kind) {
		this.kind = kind;
		this.mapView = mapView;
	}

	public final void handleResult(String result) {
		switch (this.kind) {
			case 0:
				SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "addFromMarkerToCluster execution complete");
				return;
			case 1:
				SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "initJs execution complete");
				// The scale is read before the viewport script below is issued, so it holds the
				// scale the page had once the init script finished.
				mapView.baseScale = mapView.getScale();

				// evaluate target-densitydpi js
				mapView.evaluateJavascript(
					"javascript:(function() {" +
						"document.getElementById('mw-viewport').setAttribute('content', 'width=device-width" +
						", minimum-scale=" + (double) mapView.minScale + ", maximum-scale=" + (double) mapView.maxScale + ", initial-scale=" + (double) mapView.defaultZoom + ", target-densitydpi=device-dpi');" +
						"})();",
					new JsResultCallback(mapView, 2)
				);
				return;
			case 2:
				// A Handler on the main looper runs the task on the UI thread, whichever thread
				// delivered this result.
				new Handler(Looper.getMainLooper()).post(new CallbackRunnable(this, 27));
				return;
			case 3:
				SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "showRoute result [" + result + "]");
				return;
			default:
				SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "addToMarkerToCluster execution complete");
				return;
		}
	}

	@Override
	public final void onReceiveValue(Object value) {
		switch (this.kind) {
			case 0:
				// Every branch casts the value to String, so a value of any other type throws
				// ClassCastException.
				this.handleResult((String) value);
				return;
			case 1:
				this.handleResult((String) value);
				return;
			case 2:
				this.handleResult((String) value);
				return;
			case 3:
				this.handleResult((String) value);
				return;
			default:
				this.handleResult((String) value);
		}
	}
}
