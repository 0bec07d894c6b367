/*
 * Turns a flow of store states into a flow of their values: each state from the upstream goes
 * through valueOf before the collector sees it. collect is a suspend state machine. Label 0 starts
 * the upstream collection with a mapping collector. A resumed call has label 1 and only rethrows
 * any failure the upstream ended with.
 */
package app.mapping;

import app.share.DataState;
import app.share.ReadErrorState;
import app.storage.ResumeContinuation;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/** Kind 1 (the only one): the upstream's store states as their values; a read error is thrown. */
public final class MappingFlow implements Flow {
    private final Flow upstream;

    public MappingFlow(int kind, Flow upstream) {
        this.upstream = upstream;
    }

    @Override
    public Object collect(FlowCollector collector, Continuation completion) {
        ResumeContinuation cont;
        if (completion instanceof ResumeContinuation && (((ResumeContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            cont = (ResumeContinuation) completion;
            // Subtracting MIN_VALUE clears the sign bit, leaving the stored label: MIN_VALUE + 1
            // becomes 1.
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new ResumeContinuation(this, completion);
        }
        if (cont.label == 0) {
            cont.label = 1;
            Object r = upstream.collect((FlowCollector) (state, c) -> collector.emit(valueOf(state), c), cont);
            if (r == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return r;
            }
        } else {
            // Resumed once the upstream ended.
            ResultKt.throwOnFailure(cont.result);
        }
        return Unit.INSTANCE;
    }

    private static Object valueOf(Object state) {
        if (state instanceof DataState) {
            return ((DataState) state).getValue();
        }
        if (state instanceof ReadErrorState) {
            // Wrapping the cause in a failed Result and unwrapping it throws the cause itself,
            // which ends the collection.
            ResultKt.throwOnFailure(ResultKt.createFailure(((ReadErrorState) state).getCause()));
        }
        // Reached for UninitializedState, FinalState or any non-state value.
        throw new IllegalStateException("No value in state " + state);
    }
}
