/*
 * Frame for a suspended ThrottleGate.invoke call: it parks the downstream collector, the
 * ThrottleState, the latest ThrottleResult and both the pending and current elements so throttling
 * picks up where it stopped; resuming stores the result and re-enters gate.invoke with this frame.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

import flowops.ThrottleResult;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ThrottleContinuation extends ContinuationImpl {
    public SuspendFunction collector;
    public ThrottleState state;
    public ThrottleResult throttleResult;
    public Object pending;
    public Object element;
    public Object result;
    public int label;
    public final ThrottleGate gate;

    public ThrottleContinuation(ThrottleGate throttleGate, Continuation continuation) {
        super(continuation);
        this.gate = throttleGate;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.gate.invoke(null, this);
    }
}
