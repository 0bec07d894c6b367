/*
 * Suspension frame for a ChannelHandle call that must keep a SuspendFunction collector, a
 * CollectorWrapper and a count across suspensions; invokeSuspend records the value it is resumed
 * with and hands control back to handle.invoke.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

import flowinternal.CollectorWrapper;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import support.ChannelHandle;

public final class DispatchContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public SuspendFunction collector;
    public CollectorWrapper wrapper;
    public int count;
    public final ChannelHandle handle;

    public DispatchContinuation(ChannelHandle channel, Continuation continuation) {
        super(continuation);
        this.handle = channel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.handle.invoke(null, this);
    }
}
