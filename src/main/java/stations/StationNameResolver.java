package stations;

import java.util.HashMap;
import java.util.Locale;

/**
 * Station names in the map's second language, shown when the device speaks it.
 */
public final class StationNameResolver {

    private static StationNameResolver instance;

    /** The second language of the map bundle, as an ISO 639-1 or 639-2 code. */
    public String secondaryCode;
    /** Translations by station id or by label. */
    public HashMap<String, String> translationMap = new HashMap<>();
    /** A language chosen in the debug menu in place of the device's. */
    public String fakeLocale;

    public static StationNameResolver getInstance() {
        if (instance == null) {
            instance = new StationNameResolver();
        }
        return instance;
    }

    public boolean isEnabled() {
        if (secondaryCode == null || translationMap == null || translationMap.isEmpty()) {
            return false;
        }
        Locale locale = Locale.getDefault();
        return secondaryCode.equalsIgnoreCase(fakeLocale)
                || secondaryCode.equalsIgnoreCase(locale.getISO3Language())
                || secondaryCode.equalsIgnoreCase(locale.getLanguage());
    }

    /** The translation of a label, or the label itself. */
    public String resolve(String label) {
        String translated = label == null ? null : translationMap.get(label);
        return translated != null ? translated : label;
    }

    /** The station's name in the second language when enabled, else its id. */
    public String getName(String stationId) {
        String translated = isEnabled() ? translationMap.get(stationId) : null;
        return translated != null ? translated : stationId;
    }
}
