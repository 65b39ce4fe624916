package subscription;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class Logger {
    // While set, nothing is written to logcat or kept in the log list
    public static final boolean DEBUG = true;
    /**
     * Kept entries look like "[14:05:09][d] tag: message", using the device locale.
     */
    public static final ArrayList logs = new ArrayList();

    /**
     * Exceptions while formatting are printed and never reach the caller.
     */
    public static void addLog(String tag, String level, String message) {
        try {
            if (!DEBUG) {
                Date time = Calendar.getInstance().getTime();
                ArrayList list = logs;
                list.add("[" + new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(time) + "][" + level + "] " + tag + ": " + message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The entry is also passed to addLog, which applies the same DEBUG check.
     */
    public static void debug(String tag, String message) {
        if (!DEBUG) {
            Log.d(tag, message);
        }
        addLog(tag, "d", message);
    }
}
