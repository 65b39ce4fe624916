package app.shortcuts;

/**
 * Shortcut selection type
 */
public enum ShortcutType {
    HOME,
    WORK,
    SHORTCUT,
    /**
     * Default. Selecting a result with NONE only fetches the route.
     */
    NONE
}
