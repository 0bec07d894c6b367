package app.coroutine;

import static kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.channels.ProducerScope;

/**
 * Runs a suspending block that fills a producer, then closes the producer.
 */
public record StateAction(SuspendFunction block) {
    // Takes a ContinuationImpl, the type StateFlowContinuation is built on.
    public Object update(Object producer, ContinuationImpl continuation) {
        // Sign bit set: resumption of this action's update.
        StateFlowContinuation c = continuation instanceof StateFlowContinuation k && k.action == this && k.label < 0
                ? k : new StateFlowContinuation(this, continuation);
        ResultKt.throwOnFailure(c.result);
        // Only a fresh call stores the producer and runs the block; a resume goes straight to
        // closing.
        if ((c.label &= Integer.MAX_VALUE) == 0) {
            c.producer = (ProducerScope) producer;
            c.label = 1;
            Object r = block.invoke(c.producer, c);
            if (r == getCOROUTINE_SUSPENDED()) return r;
        }
        // This close runs only when the block completed normally; a failure leaves through an
        // exception instead.
        c.producer.close(null);
        return Unit.INSTANCE;
    }
}
