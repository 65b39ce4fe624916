package app.citymap;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import config.AppConfig;

/**
 * Log helpers for the SVG library.
 *
 * <p>Output goes to {@link Log} only when debug logging is enabled. Error
 * messages and JS console messages are also kept in in-memory lists.</p>
 *
 * <p>Logger tag convention: "SVGLib[" + tag + "]".</p>
 */
public abstract class SvgLog
{
    /** Error messages recorded through {@link #logError(String, String)}. */
    public static final ArrayList logEntries = new ArrayList();

    /** JS console messages recorded through {@link #logJs(String)}. */
    public static final ArrayList jsLogEntries = new ArrayList();

    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * Logs a debug message when debug logging is enabled.
     *
     * @param tag     the tag, wrapped as "SVGLib[tag]"
     * @param message the message to log
     */
    public static final void logDebug(String tag, String message)
    {
        // Debug messages are not stored. With debug off they are dropped entirely.
        if (AppConfig.debugEnabled)
            Log.d("SVGLib[" + tag + "]", message);
    }

    /**
     * Records an error message and logs it when debug logging is enabled.
     *
     * @param tag     the tag, wrapped as "SVGLib[tag]"
     * @param message the message to log
     */
    public static final void logError(String tag, String message)
    {
        // Errors are always kept in memory. Only the Logcat output depends on the debug flag.
        getLogEntries().add("[" + tag + "] " + message);
        if (AppConfig.debugEnabled)
            Log.e("SVGLib[" + tag + "]", message);
    }

    /**
     * Returns the recorded error messages. Entries are structured as
     * {@code [tag] message}.
     */
    public static final ArrayList getLogEntries()
    {
        // Returns the live list itself, so callers that change it affect later reads.
        return logEntries;
    }

    /**
     * Records a JS console message with a timestamp and logs it when debug
     * logging is enabled.
     *
     * @param message the console message text
     */
    public static final void logJs(String message)
    {
        // One timestamp serves both the stored entry and the log tag, so the two match.
        String ts = timeFormat.format(Calendar.getInstance().getTime());
        getJsLogEntries().add("[" + ts + "] " + message);
        if (AppConfig.debugEnabled)
            Log.d("SVGLib JS[" + ts + "]", message);
    }

    /**
     * Returns the recorded JS console messages. Entries are structured as
     * {@code [HH:mm:ss.SSS] message}.
     */
    public static final ArrayList getJsLogEntries()
    {
        return jsLogEntries;
    }
}
