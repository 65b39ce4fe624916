/*
 * Draws one leg on the map: it reads the leg's coordinate pairs, turns each into a map point,
 * widens the bounds builder by every point, then gives the fragment the finished line with its leg
 * index. The colour comes from the service, except that a walking leg always takes the fixed
 * walking colour. Points reach the builder before the line is drawn, so the bounds already hold
 * this leg when the fragment gets it.
 */
package polyline;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import model.JourneyLeg;
import com.melvovio.isubway.routing.SchematicView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.map.MapFragment;
import routing.Service;

/**
 * Draws a journey leg along its own geometry ("geometry": {"coords": [[lat, lng], ...]}) in its
 * service's colour, and takes its points into the bounds the camera will fit.
 */
public final class PolylineDrawTask implements Runnable {

    public final MapFragment fragment;
    public final LatLngBounds.Builder builder;
    public final int legIndex;
    public final Service service;
    public final JourneyLeg leg;

    public PolylineDrawTask(MapFragment fragment, LatLngBounds.Builder builder, int legIndex, Service service, JourneyLeg leg) {
        this.fragment = fragment;
        this.builder = builder;
        this.legIndex = legIndex;
        this.service = service;
        this.leg = leg;
    }

    @Override
    public final void run() {
        JSONArray coords = ((JSONObject) leg.data).optJSONObject("geometry").optJSONArray("coords");
        ArrayList<LatLng> points = new ArrayList<>();
        // A missing "coords" array gives an empty line and leaves the bounds unchanged; each pair
        // is read as latitude at index 0 and longitude at index 1.
        for (int i = 0; coords != null && i < coords.length(); i++) {
            JSONArray coord = coords.optJSONArray(i);
            LatLng point = new LatLng(coord.optDouble(0), coord.optDouble(1));
            points.add(point);
            builder.include(point);
        }
        fragment.addRouteLine(points, leg.isWalking() ? SchematicView.walkingColor : SchematicView.colorOf(service), legIndex);
    }
}
