/*
 * Coroutine body that re-applies selection to one marker from its JSON. Unselected titles are
 * hidden, and station markers get a freshly chosen icon from the fragment's mapMarkers store.
 * Every marker that is not hidden is made visible.
 */
package app.map;

import com.google.android.gms.maps.model.Marker;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class SelectedTitleIconUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Marker marker;
    public final MapFragment fragment;

    public SelectedTitleIconUpdater(MapFragment fragment, Marker marker, Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
        this.marker = marker;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each run copies the captured fragment and marker together with the new continuation.
        return new SelectedTitleIconUpdater(this.fragment, this.marker, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SelectedTitleIconUpdater) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        JSONObject markerJson = MapFragment.getMarkerJson(marker);
        // Unselected titles are hidden; stations get a fresh icon.
        if (Intrinsics.areEqual(markerJson.optString("type"), "TITLE") && markerJson.optInt("selectedstate") != 1) {
            marker.setVisible(false);
        } else {
            // Without a context no icon is built, but the station is still shown with its current
            // icon.
            if (Intrinsics.areEqual(markerJson.optString("type"), "STATION") && fragment.getContext() != null) {
                // A missing "selectedstate" is read as 0.
                marker.setIcon(fragment.mapMarkers.getStationIcon(fragment.getContext(), markerJson.optBoolean("interchange", false),
                        markerJson.optInt("selectedstate"),
                        markerJson.optString("highlight_colour", ""), this.fragment));
            }
            // Titles in state 1 and markers of any other type also reach here and are simply
            // shown.
            marker.setVisible(true);
        }
        return Unit.INSTANCE;
    }
}
