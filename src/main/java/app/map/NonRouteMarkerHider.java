/*
 * Used for the far zoom band: styleFarBand runs invokeSuspend directly for each marker. Markers
 * whose tag type is not "ROUTE" are hidden, and route markers are left as they are rather than
 * shown. create and invoke rebuild the lambda with the same fragment and marker.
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
 * Coroutine to update a marker's visibility.
 */
public final class NonRouteMarkerHider extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Marker marker;
    public final MapFragment fragment;

    public NonRouteMarkerHider(MapFragment fragment, Marker marker, Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
        this.marker = marker;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((NonRouteMarkerHider) this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new NonRouteMarkerHider(this.fragment, this.marker, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        JSONObject markerJson = MapFragment.getMarkerJson(marker);
        // optString gives "" for a missing type, so untyped markers are hidden too; areEqual
        // compares without throwing on null.
        if (!Intrinsics.areEqual(markerJson.optString("type"), "ROUTE")) {
            marker.setVisible(false);
        }

        return Unit.INSTANCE;
    }
}
