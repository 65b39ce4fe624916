package app.citymap;

import com.melvovio.svg.library.MelvovioMapView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Zooms to the first path point, then schedules a pan to each later point, sharing a total time
 * among segments by their length.
 */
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
        PathPoint pathPoint2;
        MelvovioMapView mapView = this.mapView;
        ArrayList arrayList = this.path;
        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "panAlongPath path[" + arrayList + "]");
        int defaultDuration = mapView.animationDuration;
        double distanceFromPoints = 0.0d;
        // Total time is one default duration per point, minus 1 ms; e.g. 4 points at 500 ms give
        // 1999 ms.
        int timeDuration = (arrayList.size() * defaultDuration) - 1;
        ArrayList arrayList2 = new ArrayList();
        for (int i = 0; i < arrayList.size(); i++) {
            JSONObject jSONObject2 = ((JSONObject) arrayList.get(i)).optJSONObject("coords");
            int optInt = jSONObject2.optInt("x");
            int optInt2 = jSONObject2.optInt("y");
            PathPoint pathPoint3 = new PathPoint();
            pathPoint3.distance = 0.0d;
            pathPoint3.duration = 0;
            pathPoint3.x = optInt;
            pathPoint3.y = optInt2;
            if (i > 0) {
                JSONObject jSONObject4 = ((JSONObject) arrayList.get(i - 1)).optJSONObject("coords");
                int optInt3 = jSONObject4.optInt("x");
                int optInt4 = jSONObject4.optInt("y");
                double pow = Math.pow(optInt - optInt3, 2.0d) + Math.pow(optInt2 - optInt4, 2.0d);
                // The running total sums unrounded segment lengths, while each point keeps its
                // length truncated to an int.
                distanceFromPoints += Math.sqrt(pow);
                // This is the straight-line length from the previous point; the first point always
                // keeps 0.
                pathPoint3.distance = (int) Math.sqrt(pow);
            }
            arrayList2.add(pathPoint3);
        }

        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "panAlongPath distanceTotal[" + distanceFromPoints + "]");
        for (int i2 = 0; i2 < arrayList2.size(); i2++) {
            PathPoint pathPoint4 = (PathPoint) arrayList2.get(i2);
            if (pathPoint4.distance > 0.0d) {
                // Only points with a positive length divide here, so a zero total never reaches
                // the division.
                double d = pathPoint4.distance / distanceFromPoints;
                // E.g. a 30-unit segment of a 100-unit path with 1999 ms total gets 599 ms.
                pathPoint4.duration = (int) (timeDuration * d);
                SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "panAlongPath create i[" + i2 + "] distance[" + pathPoint4.distance + "] distancePercentage[" + d + "] timeDuration[" + pathPoint4.duration + "]");
            } else {
                SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "panAlongPath create i[" + i2 + "] distance[" + pathPoint4.distance + "] distancePercentage[0] timeDuration[0]");
            }
            // The first point, zero-length segments and shares that truncate to 0 fall back to the
            // default duration.
            if (pathPoint4.duration == 0) {
                pathPoint4.duration = mapView.animationDuration;
            }
        }
        if (arrayList2.size() > 0) {
            pathPoint2 = (PathPoint) arrayList2.get(0);
            // A duration of 0 jumps straight to the starting point at the requested scale.
            mapView.scaleToAnimated(this.scale, pathPoint2.x, pathPoint2.y, 0);
        }
        mapView.animationGeneration++;
        int i3 = 0;
        // Starts at 1 because point 0 is handled by the zoom above. Each pan starts once all
        // earlier pans have had their time.
        for (int i4 = 1; i4 < arrayList2.size(); i4++) {
            PathPoint pathPoint5 = (PathPoint) arrayList2.get(i4);
            SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView", "panAlongPath i[" + i4 + "] distance[" + pathPoint5.distance + "] time[" + pathPoint5.duration + "] start[" + i3 + "]");
            // Every step receives the count taken after the increment above.
            mapView.postDelayed(new RouteScrollRunnable(mapView, pathPoint5.x, pathPoint5.y, pathPoint5.duration, mapView.animationGeneration), (long) i3);
            i3 += pathPoint5.duration;
        }
    }
}
