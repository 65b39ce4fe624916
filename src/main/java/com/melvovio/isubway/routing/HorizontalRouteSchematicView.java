/*
 * Draws a route as a row of coloured bars, one per leg. setRoute reads the current route's legs
 * into parallel colour and weight lists. onDraw then splits the view's width among the bars in
 * proportion to weight, with a fixed gap between bars.
 */
package com.melvovio.isubway.routing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.route.RouteViewModel;
import device.DeviceInfo;
import model.RouteResult;
import routing.MapData;
import routing.Service;

/**
 * The journey at a glance: one bar per leg in the line's colour, as long as the leg takes.
 */
public class HorizontalRouteSchematicView extends View {
    /**
     * These are parallel lists: index i of colors and weights describe the same leg, and setRoute
     * keeps both the same length.
     */
    private final ArrayList<Integer> colors = new ArrayList<>();
    private final ArrayList<Integer> weights = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalRouteSchematicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the legs of the model's current route. */
    public void setRoute(RouteViewModel routeViewModel) {
        colors.clear();
        weights.clear();
        RouteResult result = (RouteResult) routeViewModel.getRouteStatus().getValue();
        JSONArray legs = result != null ? result.getLegs() : null;
        MapData mapData = (MapData) routeViewModel.getMapData().getValue();
        for (int i = 0; legs != null && i < legs.length(); i++) {
            JSONObject leg = legs.optJSONObject(i);
            // The leg's own service comes first, then its service code looked up in the map data.
            // With neither, the service is null, and colorOf turns null into grey.
            Service service = leg.has("service") ? new Service(leg.optJSONObject("service"))
                    : mapData != null ? mapData.getService(leg.optString("service_code")) : null;
            boolean walking = "WALK".equals(leg.optString("mode")) || service != null && service.isWalk();
            colors.add(walking ? SchematicView.walkingColor : SchematicView.colorOf(service));
            // A duration under 1, including a missing one read as 0, counts as 1, so each leg
            // keeps a bar and the total is positive whenever there is a leg.
            weights.add(Math.max(leg.optInt("duration"), 1));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no legs the total stays 0, but the drawing loop never runs, so there is no division
        // by zero.
        int total = 0;
        for (int weight : weights) {
            total += weight;
        }
        float gap = DeviceInfo.dpToPx(2);
        // For example, a 300 px view with three legs and a 4 px gap leaves 292 px. Weights 10, 20
        // and 10 (total 40) give bars at 0–73, 77–223 and 227–300.
        float width = getWidth() - gap * Math.max(colors.size() - 1, 0);
        float left = 0;
        for (int i = 0; i < colors.size(); i++) {
            float right = left + width * weights.get(i) / total;
            paint.setColor(colors.get(i));
            canvas.drawRect(left, 0, right, getHeight(), paint);
            left = right + gap;
        }
    }
}
