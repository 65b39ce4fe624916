package app.debug;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvovio.svg.library.MelvovioMapView;

import app.citymap.JsResultCallback;

/**
 * The network map's WebView client, chosen by kind: 3 starts the page's script once the page has
 * loaded and keeps every navigation inside the map.
 */
public final class MapWebViewClient extends WebViewClient {

    public final Object owner;
    public final int kind;

    public MapWebViewClient(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (kind == 3) {
            MelvovioMapView mapView = (MelvovioMapView) owner;
            mapView.evaluateJavascript("javascript:initJs()", new JsResultCallback(mapView, 1));
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return kind == 3;
    }
}
