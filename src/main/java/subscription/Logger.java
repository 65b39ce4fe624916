/*
 * Static logging front end with one method per level: each writes to logcat and appends a
 * timestamped line to the logs list, and both happen only while SILENT is false.
 */
package subscription;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class Logger {
    // While set, nothing is written to logcat or kept in the log list
    public static final boolean SILENT = true;
    /**
     * Lines look like "[14:05:09][d] n: message", with the time in HH:mm:ss using the default
     * locale.
     */
    public static final ArrayList logs = new ArrayList();
    // Debug-menu switches for more detailed logging
    public static boolean debugEnabled;
    public static boolean verboseEnabled;

    /**
     * Any exception during formatting or adding is caught and printed, so a log call never throws
     * into its caller.
     */
    public static void addLog(String tag, String level, String message) {
        try {
            if (!SILENT) {
                Date time = Calendar.getInstance().getTime();
                logs.add("[" + new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(time) + "][" + level + "] " + tag + ": " + message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The entry is also passed to addLog, which applies the same SILENT check.
     */
    public static void debug(String tag, String message) {
        if (!SILENT) {
            Log.d(tag, message);
        }
        addLog(tag, "d", message);
    }

    /**
     * Writes at info level in logcat but is tagged "l" in the list, so it stays apart from info
     * entries.
     */
    public static void log(String tag, String message) {
        if (!SILENT) {
            Log.i(tag, message);
        }
        addLog(tag, "l", message);
    }

    public static void info(String tag, String message) {
        if (!SILENT) {
            Log.i(tag, message);
        }
        addLog(tag, "i", message);
    }

    public static void warn(String tag, String message) {
        if (!SILENT) {
            Log.w(tag, message);
        }
        addLog(tag, "w", message);
    }

    public static void error(String tag, String message) {
        if (!SILENT) {
            Log.e(tag, message);
        }
        addLog(tag, "e", message);
    }

    /**
     * The throwable goes to logcat whole, but the list keeps only its toString appended after a
     * space.
     */
    public static void error(String tag, String message, Throwable error) {
        if (!SILENT) {
            Log.e(tag, message, error);
        }
        addLog(tag, "e", message + " " + error);
    }

    /**
     * Trace maps to logcat's verbose level and is tagged "t".
     */
    public static void trace(String tag, String message) {
        if (!SILENT) {
            Log.v(tag, message);
        }
        addLog(tag, "t", message);
    }
}
