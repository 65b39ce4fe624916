package app.map;

import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds the state of a suspended MapStyleUpdater.styleFarBand call. The fields keep its locals
 * across suspension.
 */
public final class RoutesContinuation extends ContinuationImpl {
    public MapFragment fragment;
    public Iterator iterator;
    public MapStyleUpdater model;
    public Object result;
    public int label;
    public final MapStyleUpdater owner;

    public RoutesContinuation(MapStyleUpdater owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    // Stores the result and resumes the suspended call.
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The top bit tells styleFarBand that this is a resumption, so it continues from
        // label.
        this.label |= Integer.MIN_VALUE;
        return MapStyleUpdater.styleFarBand(this.owner, null, this);
    }
}
