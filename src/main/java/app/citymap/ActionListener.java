package app.citymap;

/**
 * Told about taps the map view handles itself: a cleared endpoint and a tap on a From or To
 * marker.
 */
public interface ActionListener {

    void showEndpointPanel(boolean toEndpoint);

    void onMarkerTap(boolean isToMarker);
}
