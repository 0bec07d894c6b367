package app.coroutine;

import coroutines.Continuation;

import flowops.ThrottleResult;

import intrinsics.SuspendState;

import runtime.BaseContinuation;

/**
 * Suspended state of a ThrottleGate call, keeping the pending and current element between
 * resumptions.
 */
public final class ThrottleContinuation extends BaseContinuation {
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
        // The gate's own return value is discarded; this always reports suspension, so the gate
        // must resume the caller itself.
        this.gate.invoke(null, this);
        return SuspendState.COROUTINE_SUSPENDED;
    }
}
