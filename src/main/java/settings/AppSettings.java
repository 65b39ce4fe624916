package settings;

public final class AppSettings {

    /** The ad test mode chosen in the debug menu. */
    public static String testMode;
    /** The server environment: 1 production, 2 staging. */
    public static int environment = 1;
}
