package app.citymap;

import app.map.MapActionListener;

/**
 * Panel callback run on behalf of the host's map action listener.
 *
 * <ul>
 *   <li>0: target "from" → {@code showEndpointPanel(false)},
 *       target "to" → {@code showEndpointPanel(true)}</li>
 *   <li>other modes: passes a non-null target to the main view model's located station</li>
 * </ul>
 */
public final class PanelToggleRunnable implements Runnable
{
    /** 0 = panel toggle, otherwise refresh. */
    public final int mode;
    /** Host bridge whose map view provides the action listener. */
    public final MapJsBridge host;
    public final String target;

    public PanelToggleRunnable(MapJsBridge host, String target, int mode)
    {
        this.mode = mode;
        this.host = host;
        this.target = target;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0:
            {
                // "from" opens the panel with false and "to" with true. Null or any other target
                // does nothing.
                if (target != null && target.equals("from"))
                {
                    // Without an action listener, the request is dropped.
                    if (host.mapView.getActionListener() != null)
                    {
                        host.mapView.getActionListener().showEndpointPanel(false);
                        return;
                    }
                    return;
                } else if (target != null && target.equals("to"))
                {
                    if (host.mapView.getActionListener() != null)
                    {
                        host.mapView.getActionListener().showEndpointPanel(true);
                        return;
                    }
                    return;
                } else
                {
                    return;
                }
            }
            default:
            {
                // Refresh also needs the action listener. Without it nothing happens.
                if (host.mapView.getActionListener() != null)
                {
                    MapActionListener listener = (MapActionListener) host.mapView.getActionListener();
                    // A null target is ignored. Only a non-null target is passed on as the located station.
                    if (target != null)
                    {
                        listener.mainViewModel.getLocatedStation().setValue(target);
                        return;
                    } else
                    {
                        return;
                    }
                }
                return;
            }
        }
    }
}
