package app.coroutine;

import static kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Maps each element through a suspending transform and passes the result on.
 */
public record Mapper(SuspendFunction transform, SuspendFunction downstream) {
    public Object map(Object element, Continuation continuation) {
        // Sign bit set: resumption of this mapper's call.
        MapContinuation c = continuation instanceof MapContinuation k && k.mapper == this && k.label < 0
                ? k : new MapContinuation(this, continuation);
        Object r = c.result;
        ResultKt.throwOnFailure(r);
        // Label 0 is a fresh call; 1 resumes after the transform, with r holding its result; 2
        // resumes after downstream.
        switch (c.label &= Integer.MAX_VALUE) {
            case 0:
                c.element = element;
                c.label = 1;
                if ((r = transform.invoke(c.element, c)) == getCOROUTINE_SUSPENDED()) return r;
                // falls through with the mapped value
            case 1:
                c.label = 2;
                // When resumed at label 1, r is the transform's result taken from c.result above.
                if ((r = downstream.invoke(r, c)) == getCOROUTINE_SUSPENDED()) return r;
        }
        return Unit.INSTANCE;
    }
}
