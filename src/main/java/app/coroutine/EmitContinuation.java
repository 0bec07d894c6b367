/*
 * Frame for a suspended Collector.emit call: the current element and index are parked in fields,
 * and resuming stores the result, flags the label and calls collector.emit again with this frame.
 */
package app.coroutine;

import collectors.Collector;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public Object element;
    public int index;
    public final Collector collector;

    public EmitContinuation(Collector collector, Continuation continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
