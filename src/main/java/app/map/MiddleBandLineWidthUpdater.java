/*
 * Sets one polyline's width for the middle zoom bands. MapStyleUpdater.styleMiddleBand builds one
 * instance per polyline and calls invokeSuspend directly, so the body runs at once on the caller's
 * thread. create and invoke meet the SuspendLambda contract by copying fragment and polyline into
 * a fresh instance.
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
 * Coroutine that sets a polyline's width from its JSON: 20 for route lines, 12 otherwise.
 * RouteLineWidthUpdater uses the wider pair 26/20.
 */
public final class MiddleBandLineWidthUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Polyline polyline;
    public final MapFragment fragment;

    public MiddleBandLineWidthUpdater(MapFragment fragment, Polyline polyline, Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
        this.polyline = polyline;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new MiddleBandLineWidthUpdater(this.fragment, this.polyline, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((MiddleBandLineWidthUpdater) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the result passed in is a failure; styleMiddleBand passes Unit, so this
        // returns.
        ResultKt.throwOnFailure(result);
        // The tag must be a JSONObject; addRouteLine tags the journey lines it adds.
        JSONObject polylineJson = MapFragment.getPolylineJson(polyline);
        // A missing "route" key counts as false, which gives width 12.
        if (!polylineJson.optBoolean("route", false)) {
            polyline.setWidth(12.0f);
        } else {
            polyline.setWidth(20.0f);
        }
        return Unit.INSTANCE;
    }
}
