/*
 * Tests NetworkRouter's route finding and NetworkParser's reading of network JSON built by the
 * network and link helpers. plan runs NetworkRouter.getRoute between two station names and passes
 * the result to RouteBuilder, whose legs give the service code, a duration in milliseconds and the
 * stops. The tests pin down the penalties for changing line and reversing direction, how a reverse
 * link passes through intermediate clusters, and how a link without minutes is handled in a
 * wrapped response. They also check that RouteViewModel returns null for an unknown station.
 */
package routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.route.RouteViewModel;
import model.RouteEndpoint;
import model.RouteResult;
import planner.RouteBuilder;

@RunWith(RobolectricTestRunner.class)
public class NetworkRouterTest {

    /** The router's cache is static and keyed by station names alone. */
    @Before
    @After
    public void clearCache() {
        NetworkRouter.routeCache.clear();
    }

    @Test
    public void changeOfLineCostsSixMinutes() throws Exception {
        // a-b-c with a change at b rides 10 minutes; staying on z via d rides 14 and wins.
        MapData map = new NetworkParser().parse(network(false,
                link("a", "b", "x:f", 5), link("b", "c", "y:f", 5), link("a", "d", "z:f", 7), link("d", "c", "z:f", 7)).toString());
        // Going via b costs 5 + 5 + 6 = 16 minutes against 14 on z, so a single leg on z is
        // expected.
        JSONArray legs = plan(map, "a", "c").getLegs();
        assertEquals(1, legs.length());
        assertEquals("z", legs.getJSONObject(0).getString("service_code"));
        // Durations are in milliseconds: 14 minutes is 840000.
        assertEquals(14 * 60000, legs.getJSONObject(0).getInt("duration"));
    }

    @Test
    public void reversingOnALineCostsSixUnlessTheStationIgnoresIt() throws Exception {
        // p-q-r on x reverses direction at q (4 minutes); y runs p-r direct in 9.
        JSONObject[] links = {link("p", "q", "x:a", 2), link("q", "r", "x:b", 2), link("p", "r", "y:a", 9)};
        // Without the exemption, x costs 2 + 2 + 6 = 10 minutes against 9 on y, so y wins.
        assertEquals("y", plan(new NetworkParser().parse(network(false, links).toString()), "p", "r").getLegs().getJSONObject(0).getString("service_code"));

        // With q ignoring direction changes, x costs 4 minutes and wins; the route is still split
        // into two legs at q, the second on x.
        JSONArray legs = plan(new NetworkParser().parse(network(true, links).toString()), "p", "r").getLegs();
        assertEquals(2, legs.length());
        assertEquals("x", legs.getJSONObject(1).getString("service_code"));
        assertEquals("q", legs.getJSONObject(1).getJSONObject("start").getString("code"));
    }

    @Test
    public void aReverseLinkPassesThroughItsClustersBackwards() throws Exception {
        // A single link from a to d passing through b and c; planning from d to a uses its reverse
        // code.
        JSONObject express = link("a", "d", "x:f", 9).put("passes_thru", new JSONArray().put("b").put("c"));
        MapData map = new NetworkParser().parse(network(false, express).toString());
        JSONObject leg = plan(map, "d", "a").getLegs().getJSONObject(0);
        // Travelling backwards, the first intermediate stop is c, not b.
        assertEquals("c", leg.getJSONArray("intermediate_stops_plus").getJSONObject(0).getString("code"));
        // Cluster indexes a=0 .. d=3: each way runs a, b, c, d in its own order.
        assertEquals("[[x,0,1, x,1,2, x,2,3], [x,3,2, x,2,1, x,1,0]]", map.serviceChains.toString());
    }

    @Test
    public void wrappedResponseDropsALinkWithoutMinutes() throws Exception {
        // The link is built normally, then its mins key is removed.
        JSONObject lost = link("b", "c", "x:f", 0);
        lost.remove("mins");
        // The network sits two levels down, under msptl_response and server_response, which the
        // parser unwraps.
        JSONObject wrapped = new JSONObject().put("msptl_response",
                new JSONObject().put("server_response", network(false, link("a", "b", "x:f", 3), lost).getJSONObject("network")));
        MapData map = new NetworkParser().parse(wrapped.toString());
        // Both links are still counted in links, but c gets no incoming link, so there is no route
        // from a to c.
        assertEquals(2, map.links.length);
        assertEquals(0, map.getCluster("c").linksIn.length);
        assertFalse(plan(map, "a", "c").isAvailable());
        // The reverse of a-b is usable: b to a takes the 3 minutes, 180000 ms.
        assertEquals(3 * 60000, plan(map, "b", "a").getLegs().getJSONObject(0).getInt("duration"));
    }

    @Test
    public void unknownStationHasNoRoute() throws Exception {
        RouteViewModel viewModel = new RouteViewModel();
        viewModel.getMapData().setValue(new NetworkParser().parse(network(false, link("a", "b", "x:f", 3)).toString()));
        // An endpoint missing from the map data gives null rather than a result marked
        // unavailable.
        assertNull(viewModel.getRoute(new RouteEndpoint("a"), new RouteEndpoint("nowhere")));
    }

    private static RouteResult plan(MapData map, String from, String to) throws Exception {
        // Each call builds a new router over the map; only the static cache is shared between
        // calls.
        return RouteBuilder.build(new RouteEndpoint(from), new RouteEndpoint(to), new NetworkRouter(map).getRoute(from, to));
    }

    private static JSONObject link(String from, String to, String code, int mins) throws Exception {
        // The reverse code keeps the line before the colon and adds :r, so x:f reverses as x:r.
        String reverse = code.substring(0, code.indexOf(':')) + ":r";
        return new JSONObject().put("from", from).put("to", to).put("code", code).put("reverse-code", reverse).put("mins", mins);
    }

    /** Clusters a, b, c, d, p, q, r in a line; q may ignore direction changes. */
    private static JSONObject network(boolean qIgnoresDirection, JSONObject... links) throws Exception {
        JSONArray clusters = new JSONArray();
        String names = "abcdpqr";
        // Each cluster gets an upper-case id and a latitude 0.01 degrees further north than the
        // one before, all at longitude -71.
        for (int i = 0; i < names.length(); i++) {
            String name = names.substring(i, i + 1);
            clusters.put(new JSONObject().put("name", name).put("id", name.toUpperCase()).put("geo_lat", 42 + i / 100.0).put("geo_long", -71)
                    .put("ignore_dirn_change", qIgnoresDirection && name.equals("q")));
        }
        JSONArray services = new JSONArray();
        for (String code : new String[] {"x", "y", "z"}) {
            services.put(new JSONObject().put("code", code).put("name", code.toUpperCase() + " Line"));
        }
        return new JSONObject().put("network", new JSONObject().put("services", services).put("clusters", clusters)
                .put("links", new JSONArray(Arrays.asList(links))));
    }
}
