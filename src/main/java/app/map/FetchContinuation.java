package app.map;

import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds the state of a suspended MapStyleUpdater.styleMiddleBand call. The fields keep its locals
 * across suspension, and label records where it resumes.
 */
public final class FetchContinuation extends ContinuationImpl {
    public MapFragment fragment;
    public Iterator iterator;
    public MapStyleUpdater model;
    public Object result;
    public int label;
    public final MapStyleUpdater owner;

    public FetchContinuation(MapStyleUpdater owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    // Stores the result and resumes the suspended call.
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The top bit tells styleMiddleBand that this is a resumption, so it continues from label
        // instead of starting again.
        this.label |= Integer.MIN_VALUE;
        return MapStyleUpdater.styleMiddleBand(this.owner, null, false, this);
    }
}
