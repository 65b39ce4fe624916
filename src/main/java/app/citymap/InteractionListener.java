package app.citymap;

/**
 * Told when the user moves the map.
 */
public interface InteractionListener {

    void onMapScroll();
}
