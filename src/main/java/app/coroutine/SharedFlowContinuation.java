/*
 * Frame for a suspended FlowSource.collect call, holding the CollectorWrapper between steps;
 * invokeSuspend stores the resumed value, flags the label and re-enters source.collect with this
 * frame as continuation.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

import flowinternal.CollectorWrapper;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import sources.FlowSource;

public final class SharedFlowContinuation extends ContinuationImpl {
    public CollectorWrapper wrapper;
    public Object result;
    public int label;
    public final FlowSource source;

    public SharedFlowContinuation(FlowSource source, Continuation continuation) {
        super(continuation);
        this.source = source;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.source.collect(null, this);
    }
}
