/*
 * Frame for a suspended StateAction.update call that keeps its ProducerScope between steps;
 * resuming records the result, sets the sign bit of label and calls action.update again with this
 * frame.
 */
package app.coroutine;

import kotlinx.coroutines.channels.ProducerScope;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateFlowContinuation extends ContinuationImpl {
    public ProducerScope producer;
    public Object result;
    public int label;
    public final StateAction action;

    public StateFlowContinuation(StateAction stateAction, ContinuationImpl continuation) {
        super(continuation);
        this.action = stateAction;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.action.update(null, this);
    }
}
