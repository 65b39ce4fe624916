/*
 * One-method callback that hands a version string to its implementer.
 */
package app.citymap;

public interface MapLoadedListener {
    void onMapLoadedFromFile(String version);
}
