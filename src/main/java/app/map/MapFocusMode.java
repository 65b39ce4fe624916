package app.map;

/**
 * How the map focuses on a station.
 */
public enum MapFocusMode {
    NONE,
    FROM,
    TO,
    PAN,
    FROM_MARKER_ONLY,
    TO_MARKER_ONLY,
    MAP_OPEN;
}
