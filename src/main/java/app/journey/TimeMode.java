/*
 * Time a route is planned for: leave at, arrive by, or now.
 */
package app.journey;

public enum TimeMode {
    LEAVE,
    ARRIVE,
    NOW,
}
