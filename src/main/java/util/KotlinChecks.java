package util;

/**
 * Argument checks and the stored shortcuts.
 */
public final class KotlinChecks {

    /** Detailed server logging, switched on from the debug menu. */
    public static boolean loggingEnabled;

    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }
}
