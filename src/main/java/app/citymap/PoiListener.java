package app.citymap;

/** Receives pois.json of the installed bundle. */
public interface PoiListener
{
    void loadPois(String poiData);
}
