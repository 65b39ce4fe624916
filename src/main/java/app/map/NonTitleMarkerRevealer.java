/*
 * Undoes the far band's hiding: leaveFarBand runs invokeSuspend directly for each marker. Title
 * markers are left for the following band's style pass to show or hide. create and invoke rebuild
 * the lambda with the same fragment and marker, as SuspendLambda requires.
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
 * Coroutine that makes a marker visible unless its JSON tag says it is a title.
 */
public final class NonTitleMarkerRevealer extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Marker marker;
    public final MapFragment fragment;

    public NonTitleMarkerRevealer(MapFragment fragment, Marker marker, Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
        this.marker = marker;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new NonTitleMarkerRevealer(this.fragment, this.marker, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((NonTitleMarkerRevealer) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The tag must be a JSONObject; a marker with no type gets "" from optString and is
        // therefore shown.
        JSONObject markerJson = MapFragment.getMarkerJson(marker);
        // Title markers keep their current visibility.
        if (!Intrinsics.areEqual(markerJson.optString("type"), "TITLE")) {
            marker.setVisible(true);
        }
        return Unit.INSTANCE;
    }
}
