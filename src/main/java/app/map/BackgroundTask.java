/*
 * Runnable wrapper that calls MapFragment.drawLeg for one route leg. RouteBuildTask creates one
 * per leg, posts it to the fragment's uiHandler, and passes every leg of a route the same
 * LatLngBounds.Builder, which its final bounds fit also receives.
 */
package app.map;

import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kinds 0 and 1 draw a route leg on a MapFragment. Fields are cast per
 * kind, so a mismatched owner or payload throws ClassCastException.
 */
public final class BackgroundTask implements Runnable {

    public final int kind;
    public final Object owner;
    public final Object payload;
    public final int index;
    public final Object extra;

    public BackgroundTask(Object owner, Object payload, int index, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.index = index;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // Kind 0 passes false and catches only JSONException. Kind 1 passes true and catches any
        // Exception. Any other kind does nothing.
        switch (kind) {
            case 0:
                try {
                    ((MapFragment) owner).drawLeg((JSONObject) payload, index, (LatLngBounds.Builder) extra, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    ((MapFragment) owner).drawLeg((JSONObject) payload, index, (LatLngBounds.Builder) extra, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
