/*
 * Coroutine body for a marker whose JSON type is "STATION". It rebuilds the icon from the
 * interchange flag, selection state and highlight colour through the fragment's mapMarkers store,
 * then shows the marker whatever its type.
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

/**
 * Coroutine that redraws a station marker's icon and then shows the marker. Unlike
 * SelectedTitleIconUpdater, it never hides unselected titles.
 */
public final class StationIconUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Marker marker;
    public final MapFragment fragment;

    public StationIconUpdater(MapFragment fragment, Marker marker, Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
        this.marker = marker;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new StationIconUpdater(this.fragment, this.marker, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((StationIconUpdater) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The JSON is read once and drives both the type check and every icon argument.
        JSONObject markerJson = MapFragment.getMarkerJson(marker);
        // A missing "highlight_colour" becomes the empty string, which ClusterStore.getStationIcon
        // treats as no tint.
        if (Intrinsics.areEqual(markerJson.optString("type"), "STATION") && fragment.getContext() != null) {
            // A missing "selectedstate" is read as 0.
            marker.setIcon(fragment.mapMarkers.getStationIcon(fragment.getContext(), markerJson.optBoolean("interchange", false),
                    markerJson.optInt("selectedstate"),
                    markerJson.optString("highlight_colour", ""), this.fragment));
        }
        // This runs even when the type check fails or there is no context, so a title marker is
        // shown with its current icon.
        marker.setVisible(true);
        return Unit.INSTANCE;
    }
}
