/*
 * Keeps the collector, state and count of a suspended ChannelHandle call alive between
 * suspensions; invokeSuspend stores the resumed value, flags the label and re-enters handle.invoke
 * with this same frame.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

import java.io.Serializable;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import support.ChannelHandle;

public final class ChannelContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public SuspendFunction collector;
    public Serializable state;
    public int count;
    public final ChannelHandle handle;

    public ChannelContinuation(ChannelHandle channel, Continuation continuation) {
        super(continuation);
        this.handle = channel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // ORing in the sign bit marks a resumption while the step number stays in the low bits.
        this.label |= Integer.MIN_VALUE;
        return this.handle.invoke(null, this);
    }
}
