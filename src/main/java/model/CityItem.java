package model;

/**
 * One city the bundle host offers: its name, label, bundle zip URL and the host's JSON for it,
 * and whether the zip is newer than the bundle installed for the city.
 */
public final class CityItem {

    public Object name;
    public Object label;
    public Object zip;
    public Object json;
    public boolean updateAvailable;

    public CityItem(int kind) {
    }
}
