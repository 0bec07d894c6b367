/*
 * Lets a suspending block act as a flow. collect wraps the collector in a CollectorWrapper bound
 * to the collecting coroutine's context and runs the block against that wrapper, so an emission
 * made from another coroutine throws instead of reaching the collector.
 */
package sources;

import static kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED;

import app.coroutine.SharedFlowContinuation;
import app.coroutine.SuspendAction;
import app.coroutine.SuspendFunction;
import flowinternal.CollectorWrapper;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * A flow whose collect runs its block against a CollectorWrapper around the collector.
 */
public record FlowSource(SuspendFunction block) implements SuspendAction {
    @Override
    public Object collect(SuspendFunction collector, Continuation continuation) {
        // Sign bit set: resumption of this source's collect.
        SharedFlowContinuation c = continuation instanceof SharedFlowContinuation k && k.source == this && k.label < 0
                ? k : new SharedFlowContinuation(this, continuation);
        ResultKt.throwOnFailure(c.result);
        // Label 0 is the first call; a resumed call arrives with label 1 and only returns Unit.
        if ((c.label &= Integer.MAX_VALUE) == 0) {
            // The context comes from this call's continuation, that of the collecting coroutine.
            c.wrapper = new CollectorWrapper(collector, c.getContext());
            c.label = 1;
            Object r = block.invoke(c.wrapper, c);
            if (r == getCOROUTINE_SUSPENDED()) return r;
        }
        return Unit.INSTANCE;
    }
}
