/*
 * Saves the suspended state of MapStyleUpdater.styleNearBand as a Kotlin coroutine continuation.
 * On resume it stores the result, sets the top bit of label, and calls styleNearBand again with
 * itself so the function can continue from its saved state.
 */
package app.map;

import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PrimaryRouteContinuation extends ContinuationImpl {
    public Object result;
    public final MapStyleUpdater owner;
    public int label;
    public MapStyleUpdater updater;
    public MapFragment fragment;
    public Iterator<?> iterator;

    public PrimaryRouteContinuation(MapStyleUpdater owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The top bit tells the callee this is a resume, not a fresh call.
        this.label |= Integer.MIN_VALUE;
        return MapStyleUpdater.styleNearBand(this.owner, null, this);
    }
}
