package core;

/**
 * Process-wide holder of the running main screen.
 */
public final class AppHolder {

    public static final AppHolder instance = new AppHolder();

    /** The main screen's AppFacade, set in its onCreate and cleared in its onDestroy. */
    public Object facade;
}
