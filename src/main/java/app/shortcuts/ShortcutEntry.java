package app.shortcuts;

import results.SearchResult;

/**
 * A saved shortcut (Home, Work or one of the user's own): the chosen station or place and the
 * station a journey to it uses.
 */
public final class ShortcutEntry {
    public final String id;
    public final String name;
    public final String stationId;
    public long timestamp = System.currentTimeMillis();

    public ShortcutEntry(String id, String name, String stationId) {
        this.id = id;
        this.name = name;
        this.stationId = stationId;
    }

    public static ShortcutEntry fromResult(SearchResult result) {
        return new ShortcutEntry(result.getId(), result.name, result.stationId);
    }

    @Override
    public String toString() {
        return name + " [" + id + "]";
    }
}
