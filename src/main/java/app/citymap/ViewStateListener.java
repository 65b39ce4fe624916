package app.citymap;

/** Marks a holder of the map's view state. */
public interface ViewStateListener
{
}
