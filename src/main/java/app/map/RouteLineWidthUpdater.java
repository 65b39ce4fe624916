/*
 * Coroutine body built from a fragment and a polyline. Each run reads the polyline's JSON once,
 * sets the width in place and returns Unit without suspending.
 */
package app.map;

import com.google.android.gms.maps.model.Polyline;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

/**
 * Coroutine that sets a polyline's width from its JSON: 26 for route lines, 20 otherwise. These
 * are wider than MiddleBandLineWidthUpdater's 20/12.
 */
public final class RouteLineWidthUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Polyline polyline;
    public final MapFragment fragment;

    public RouteLineWidthUpdater(MapFragment fragment, Polyline polyline, Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
        this.polyline = polyline;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // A fresh copy per run keeps the same fragment and polyline; the incoming value is unused.
        return new RouteLineWidthUpdater(this.fragment, this.polyline, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((RouteLineWidthUpdater) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows a failed resume result before the polyline is touched.
        ResultKt.throwOnFailure(result);
        JSONObject polylineJson = MapFragment.getPolylineJson(polyline);
        // A missing "route" key reads as false, so an untagged polyline gets the narrower width.
        if (!polylineJson.optBoolean("route", false)) {
            polyline.setWidth(20.0f);
        } else {
            polyline.setWidth(26.0f);
        }
        return Unit.INSTANCE;
    }
}
