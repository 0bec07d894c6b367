package app.coroutine;

import static kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED;

import flowops.ThrottleResult;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

/**
 * Lets at most one element per period (ms) through to the collector. Of the elements that come
 * while it is shut, the latest is kept as pending and goes first when the gate opens.
 */
public record ThrottleGate(SuspendFunction collector, long period, ThrottleState state) {
    public Object invoke(Object element, Continuation continuation) {
        // Sign bit set: resumption of this gate's call.
        ThrottleContinuation c = continuation instanceof ThrottleContinuation k && k.gate == this && k.label < 0
                ? k : new ThrottleContinuation(this, continuation);
        ResultKt.throwOnFailure(c.result);
        if ((c.label &= Integer.MAX_VALUE) == 0) {
            // While the gate is shut, the element replaces any earlier pending one, and nothing
            // reaches the collector.
            if (System.currentTimeMillis() < state.openAt) {
                state.pending = element;
                // Returns at once without suspending; element is null because nothing passed.
                return new ThrottleResult(false, null);
            }
            c.collector = collector;
            c.state = state;
            c.pending = state.pending;
            c.element = element;
            // A pending element is sent instead of this one. With A pending and B arriving, A is
            // emitted and B becomes pending.
            c.throttleResult = new ThrottleResult(true, c.pending != ThrottleState.NONE ? c.pending : element);
            c.label = 1;
            Object r = c.collector.invoke(c.throttleResult.element(), c);
            if (r == getCOROUTINE_SUSPENDED()) return r;
        }
        // The gate shuts for a period; when the pending one went, the element waits in its place.
        c.state.openAt = System.currentTimeMillis() + period;
        c.state.pending = c.pending != ThrottleState.NONE ? c.element : ThrottleState.NONE;
        return c.throttleResult;
    }
}
