/*
 * Sets a map polyline's width as a coroutine body. create copies the fragment and polyline into a
 * new instance tied to the given continuation, invoke runs that copy's invokeSuspend, and
 * invokeSuspend reads the polyline's JSON through MapFragment.getPolylineJson to choose the width.
 */
package app.map;

import com.google.android.gms.maps.model.Polyline;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine to update a polyline.
 */
public final class FarBandLineWidthUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Polyline polyline;
    public final MapFragment fragment;

    public FarBandLineWidthUpdater(MapFragment fragment, Polyline polyline, Continuation continuation) {
        // Arity 2 matches Function2: a scope and a continuation.
        super(2, continuation);
        this.fragment = fragment;
        this.polyline = polyline;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((FarBandLineWidthUpdater) this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new FarBandLineWidthUpdater(this.fragment, this.polyline, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed result passed in is rethrown here, before any width is set.
        ResultKt.throwOnFailure(result);
        JSONObject polylineJson = MapFragment.getPolylineJson(polyline);
        // Only a JSON "route" value of true gives 20; false or a missing key gives 12.
        if (!polylineJson.optBoolean("route", false)) {
            polyline.setWidth(12.0F);
        } else {
            polyline.setWidth(20.0F);
        }
        return Unit.INSTANCE;
    }
}
