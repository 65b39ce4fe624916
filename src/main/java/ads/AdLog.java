package ads;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad module's log, kept in memory for the debug menu's log viewer.
 */
public final class AdLog {

    public static final List<String> entries = new ArrayList<>();
    /** Ads run in test mode, chosen from the debug menu. */
    public static boolean testModeEnabled;

    public static void debug(String tag, String message) {
        add("d", tag, message);
    }

    public static void info(String tag, String message) {
        add("i", tag, message);
    }

    public static void log(String tag, String message) {
        add("l", tag, message);
    }

    public static void logWithTag(AdTags tag, String message) {
        add("l", tag.name(), message);
    }

    private static synchronized void add(String level, String tag, String message) {
        entries.add("[" + level + "] " + tag + ": " + message);
        Log.d(tag, message);
    }
}
