/*
 * Redraws one map marker's icon and sets its visibility from the JSON attached to the marker, run
 * as a Kotlin suspend lambda. invoke makes a fresh copy through create, holding the same fragment
 * and marker, and runs its invokeSuspend once with Unit.
 */
package app.map;

import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine to update a marker.
 */
public final class TitleHidingIconUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Marker marker;
    public final MapFragment fragment;

    public TitleHidingIconUpdater(MapFragment fragment, Marker marker, Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
        this.marker = marker;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((TitleHidingIconUpdater) this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new TitleHidingIconUpdater(this.fragment, this.marker, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        JSONObject markerJson = MapFragment.getMarkerJson(marker);
        // A missing "selectedstate" reads as 0 and a missing "highlight_colour" as empty. Without
        // a context the station keeps its current icon.
        if (Intrinsics.areEqual(markerJson.optString("type"), "STATION") && fragment.getContext() != null) {
            marker.setIcon(fragment.mapMarkers.getStationIcon(fragment.getContext(), markerJson.optBoolean("interchange", false), markerJson.optInt("selectedstate"), markerJson.optString("highlight_colour", ""), this.fragment));
        }

        // ROUTE markers keep whatever visibility they had. Every other type is shown only if it is
        // a STATION, so TITLE markers are hidden whatever their selected state.
        if (!Intrinsics.areEqual(markerJson.optString("type"), "ROUTE")) {
            marker.setVisible(Intrinsics.areEqual(markerJson.optString("type"), "STATION"));
        }

        return Unit.INSTANCE;
    }
}
