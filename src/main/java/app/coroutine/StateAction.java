package app.coroutine;

import static kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlinx.coroutines.channels.ProducerScope;
import runtime.BaseContinuation;

/**
 * Runs a suspending block that fills a producer, then closes the producer.
 */
public record StateAction(SuspendFunction block) {
    // Takes a BaseContinuation, the type StateFlowContinuation is built on.
    public Object update(Object producer, BaseContinuation continuation) {
        // Sign bit set: resumption of this action's update.
        StateFlowContinuation c = continuation instanceof StateFlowContinuation k && k.action == this && k.label < 0
                ? k : new StateFlowContinuation(this, continuation);
        ResultKt.throwOnFailure(c.result);
        if ((c.label &= Integer.MAX_VALUE) == 0) {
            c.producer = (ProducerScope) producer;
            c.label = 1;
            Object r = block.invoke(c.producer, c);
            if (r == getCOROUTINE_SUSPENDED()) return r;
        }
        c.producer.close(null);
        return Unit.INSTANCE;
    }
}
