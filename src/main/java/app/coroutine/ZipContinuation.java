/*
 * Frame for Flows.zipStep that keeps the downstream collector, the ReceiveChannel, its
 * ChannelIterator and a consume flag across suspensions; on resume it re-enters zipStep with null
 * and false arguments and this frame.
 */
package app.coroutine;

import kotlinx.coroutines.channels.ChannelIterator;
import kotlinx.coroutines.channels.ReceiveChannel;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ZipContinuation extends ContinuationImpl {
    public SuspendFunction collector;
    public ReceiveChannel channel;
    public ChannelIterator iterator;
    public boolean consume;
    public Object result;
    public int label;

    public ZipContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return Flows.zipStep(null, null, false, this);
    }
}
