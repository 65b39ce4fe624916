// Stand-in for the Google Maps SDK (play-services-maps): a line on the map view. Changes
// redraw the view; remove() takes it off the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Polyline {
    private final GoogleMap map;
    private final PolylineOptions options;
    private Object tag;
    private boolean visible = true;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    /**
     * This returns the live list inside the options; the SDK returns a copy, so edits to the list
     * never reach the drawn line.
     */
    public List<LatLng> getPoints() {
        return options.points;
    }

    public int getColor() {
        return options.color;
    }

    public float getZIndex() {
        return options.zIndex;
    }

    public float getWidth() {
        return options.width;
    }

    public void setWidth(float width) {
        options.width = width;
        map.redraw();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.redraw();
    }

    public void remove() {
        map.removePolyline(this);
    }
}
