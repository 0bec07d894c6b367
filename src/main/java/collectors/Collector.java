package collectors;

import static kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED;

import app.coroutine.EmitContinuation;
import app.coroutine.SuspendFunction;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.IndexedValue;
import kotlin.coroutines.Continuation;

/**
 * Passes each element on to the downstream with its running index, as an IndexedValue.
 */
public final class Collector {
    public final SuspendFunction downstream;
    private int index;

    public Collector(SuspendFunction downstream) {
        this.downstream = downstream;
    }

    public Object emit(Object element, Continuation continuation) {
        // Sign bit set: resumption of this collector's emit.
        EmitContinuation c = continuation instanceof EmitContinuation k && k.collector == this && k.label < 0
                ? k : new EmitContinuation(this, continuation);
        ResultKt.throwOnFailure(c.result);
        if ((c.label &= Integer.MAX_VALUE) == 0) {
            c.element = element;
            // The index is saved in the continuation, so a resume records the one this element was
            // sent with.
            c.index = index;
            c.label = 1;
            // Indices start at 0: elements a and b go out as (0, a) and (1, b).
            Object r = downstream.invoke(new IndexedValue(c.index, c.element), c);
            if (r == getCOROUTINE_SUSPENDED()) return r;
        }
        // The index moves on once the element has gone.
        index = c.index + 1;
        return Unit.INSTANCE;
    }
}
