package app.citymap;

import org.json.JSONObject;

/**
 * Told how the map page gets on: ready, initialised with its padding, cleared, a leg shown, and
 * the planner calls the page names.
 */
public interface MapLoadListener {

    void onMapLoaded();

    /** @param padding left, top, right and bottom, as the page sends them */
    void onMapInitialised(int[] padding);

    void onMapCleared();

    void onLegShown(int leg, JSONObject bounds);

    void onApiMetadata(String request, String route);
}
