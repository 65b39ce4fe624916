package app.citymap;

/** Marks a holder of the route state. */
public interface RouteStateListener
{
}
