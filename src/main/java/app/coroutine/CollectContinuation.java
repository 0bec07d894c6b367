/*
 * Suspension frame for a ChannelHandle call that carries a Collector between steps; resuming saves
 * the incoming value in result, sets the label's sign bit and calls handle.invoke again with
 * itself.
 */
package app.coroutine;

import collectors.Collector;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import support.ChannelHandle;

public final class CollectContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public Collector collector;
    public final ChannelHandle handle;

    public CollectContinuation(ChannelHandle channel, Continuation continuation) {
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
