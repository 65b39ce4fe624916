/*
 * Holds the two chosen route ends, start and finish, each null until it is set. getFromName and
 * getToName return that end's clusterId, or null when the end is missing.
 */
package app.route;

import model.RouteEndpoint;

public final class RouteSelection {

    public RouteSelection()
    {
        start = null;
        finish = null;
    }
    public RouteEndpoint start;
    public RouteEndpoint finish;

    public final String getFromName()
    {
      if (start == null) {
        return null;
      }
      else {
        return start.clusterId;
      }
    }

    public final String getToName()
    {
        if (finish == null) {
            return null;
        }
        else {
            return finish.clusterId;
        }
    }

 }
