package planner;

import model.RouteEndpoint;
import model.RouteResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import routing.Cluster;
import routing.RouteLeg;
import routing.Service;

/**
 * Turns NetworkRouter's leg chain into a RouteResult in the planner's json shape, so the card,
 * the step-by-step pages and the geographic map read offline journeys as they read online ones.
 */
public final class RouteBuilder
{
    /**
     * leg is the router's result at the origin; following previousLeg leads to the destination.
     * Hops on one service and direction make one leg. A null leg gives a result with no journey.
     */
    public static RouteResult build(RouteEndpoint from, RouteEndpoint to, RouteLeg leg) throws JSONException
    {
        JSONObject result = new JSONObject();
        result.put("fromcluster", from.clusterId);
        result.put("tocluster", to.clusterId);
        if (from.poi != null)
        {
            result.put("from_poi_id", from.poi.getId());
        }
        if (to.poi != null)
        {
            result.put("to_poi_id", to.poi.getId());
        }
        result.put("online", false);
        if (leg == null)
        {
            return new RouteResult(result);
        }

        JSONArray legList = new JSONArray();
        JSONObject current = null;
        Service currentService = null;
        int currentDirection = -1;
        int legMins = 0;
        int totalMins = 0;
        for (RouteLeg hop = leg; hop.previousLeg != null; hop = hop.previousLeg)
        {
            Service service = hop.platform.service;
            if (service != currentService || hop.platform.the_direction != currentDirection)
            {
                if (current != null)
                {
                    current.put("duration", legMins * 60000L);
                    legList.put(current);
                }
                current = new JSONObject();
                current.put("mode", service.json.optString("mode"));
                current.put("service_code", service.name);
                current.put("start", stop(hop.platform.cluster));
                current.put("intermediate_stops", new JSONArray());
                current.put("intermediate_stops_plus", new JSONArray());
                currentService = service;
                currentDirection = hop.platform.the_direction;
                legMins = 0;
            }
            else
            {
                current.getJSONArray("intermediate_stops").put(stop(hop.platform.cluster));
                current.getJSONArray("intermediate_stops_plus").put(stop(hop.platform.cluster));
            }
            // Clusters the link runs through without stopping are drawn but not called at.
            for (Object passed : hop.passThru)
            {
                current.getJSONArray("intermediate_stops_plus").put(stop((Cluster) passed));
            }
            current.put("end", stop(hop.previousLeg.platform.cluster));
            legMins += hop.link.cost;
            totalMins += hop.link.cost;
        }
        if (current != null)
        {
            current.put("duration", legMins * 60000L);
            legList.put(current);
        }

        JSONObject journey = new JSONObject();
        journey.put("leg_list", legList);
        journey.put("duration_mins", totalMins);
        journey.put("duration", totalMins * 60000L);
        journey.put("duration_travelling", totalMins);
        result.put("journey", journey);
        return new RouteResult(result);
    }

    private static JSONObject stop(Cluster cluster) throws JSONException
    {
        JSONObject stop = new JSONObject();
        stop.put("code", cluster.name);
        stop.put("name", cluster.getName());
        stop.put("geo_lat", cluster.latitude);
        stop.put("geo_long", cluster.longitude);
        return stop;
    }
}
