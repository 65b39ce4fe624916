package tracking;

/**
 * What the app has done this session, for tracking.
 */
public final class AppLog {
    /** Set once a full-screen ad has shown. */
    public boolean adShown;
}
