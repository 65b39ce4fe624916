package app.journey;

/**
 * Ties an online journey request to the card that shows its failure.
 */
public final class OnlineRouteCallback
{
    public final RouteSelectionFragment fragment;

    public OnlineRouteCallback(RouteSelectionFragment fragment)
    {
        this.fragment = fragment;
    }
}
