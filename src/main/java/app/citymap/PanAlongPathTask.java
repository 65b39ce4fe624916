/*
 * Animates the map along a route given as a list of JSON objects, each with a coords object
 * holding integer x and y. run() turns the list into PathPoints with the straight-line length of
 * each leg. It then shares a total of path size × animationDuration − 1 ms among the legs by
 * length and zooms to the first point. Last, it posts one RouteScrollRunnable per later point on
 * the view, with cumulative delays so the legs play one after another.
 */
package app.citymap;

import com.melvovio.svg.library.MelvovioMapView;

import java.util.ArrayList;

import org.json.JSONObject;

public final class PanAlongPathTask implements Runnable {
    public final MelvovioMapView mapView;
    public final ArrayList path;
    public final float scale;

    public PanAlongPathTask(MelvovioMapView mapView, ArrayList path, float scale) {
        this.mapView = mapView;
        this.path = path;
        this.scale = scale;
    }

    @Override
    public final void run() {
        PathPoint firstPoint;
        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "panAlongPath path[" + path + "]");
        int defaultDuration = mapView.animationDuration;
        double distanceFromPoints = 0.0d;
        // Example: three points and animationDuration 500 give 1499 ms to share.
        int timeDuration = (path.size() * defaultDuration) - 1;
        ArrayList points = new ArrayList();
        for (int i = 0; i < path.size(); i++) {
            JSONObject coords = ((JSONObject) path.get(i)).optJSONObject("coords");
            int x = coords.optInt("x");
            int y = coords.optInt("y");
            PathPoint point = new PathPoint();
            point.distance = 0.0d;
            point.duration = 0;
            point.x = x;
            point.y = y;
            if (i > 0) {
                JSONObject previousCoords = ((JSONObject) path.get(i - 1)).optJSONObject("coords");
                int previousX = previousCoords.optInt("x");
                int previousY = previousCoords.optInt("y");
                double squaredLength = Math.pow(x - previousX, 2.0d) + Math.pow(y - previousY, 2.0d);
                distanceFromPoints += Math.sqrt(squaredLength);
                // The stored leg length is truncated to int while the running total keeps the
                // exact value, so the shares can add up to slightly under 1.
                point.distance = (int) Math.sqrt(squaredLength);
            }
            points.add(point);
        }

        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "panAlongPath distanceTotal[" + distanceFromPoints + "]");
        for (int i = 0; i < points.size(); i++) {
            PathPoint point = (PathPoint) points.get(i);
            // The first point and zero-length legs skip the division, which also avoids dividing
            // by a zero total; legs of 30 and 10 give shares 0.75 and 0.25, that is 1124 and 374
            // ms.
            if (point.distance > 0.0d) {
                double share = point.distance / distanceFromPoints;
                point.duration = (int) (timeDuration * share);
                SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "panAlongPath create i[" + i + "] distance[" + point.distance + "] distancePercentage[" + share + "] timeDuration[" + point.duration + "]");
            } else {
                SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "panAlongPath create i[" + i + "] distance[" + point.distance + "] distancePercentage[0] timeDuration[0]");
            }
            // A duration still at 0 (first point, zero-length leg or a share that truncates to 0)
            // falls back to animationDuration.
            if (point.duration == 0) {
                point.duration = mapView.animationDuration;
            }
        }
        if (points.size() > 0) {
            firstPoint = (PathPoint) points.get(0);
            mapView.scaleToAnimated(this.scale, firstPoint.x, firstPoint.y, 0);
        }
        // Incremented before posting and passed to every runnable, so the runnables of this pan
        // carry a generation that differs from those of earlier pans; it is incremented even when
        // the path is empty.
        mapView.animationGeneration++;
        int startDelay = 0;
        for (int i = 1; i < points.size(); i++) {
            PathPoint point = (PathPoint) points.get(i);
            SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "panAlongPath i[" + i + "] distance[" + point.distance + "] time[" + point.duration + "] start[" + startDelay + "]");
            mapView.postDelayed(new RouteScrollRunnable(mapView, point.x, point.y, point.duration, mapView.animationGeneration), startDelay);
            // Each leg starts once the previous leg's duration has elapsed: in the example, at 0
            // and at 1124 ms.
            startDelay += point.duration;
        }
    }
}
