package app.journey;

/**
 * The parties of one online journey request: the RouteViewModel the journeys go to and the
 * OnlineRouteCallback told of a failure (none: plan offline instead).
 */
public final class RoutingSession
{
    public final Object viewModel;
    public final Object listener;

    public RoutingSession(int kind, Object viewModel, Object listener)
    {
        this.viewModel = viewModel;
        this.listener = listener;
    }
}
