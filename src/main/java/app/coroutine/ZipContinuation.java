package app.coroutine;

import channels.ChannelCursor;
import channels.ChannelSource;

import coroutines.Continuation;

import runtime.BaseContinuation;

/**
 * Keeps the channel, its cursor and the collector alive across suspensions of zipStep.
 */
public final class ZipContinuation extends BaseContinuation {
    public SuspendFunction collector;
    public ChannelSource channel;
    public ChannelCursor iterator;
    public boolean consume;
    public Object result;
    public int label;

    public ZipContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit makes zipStep resume from the saved label; the null and false
        // arguments are ignored on resumption.
        this.label |= Integer.MIN_VALUE;
        return Flows.zipStep(null, null, false, this);
    }
}
