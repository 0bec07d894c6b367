package app.consumer

import java.util.function.Consumer
import kotlinx.coroutines.channels.SendChannel

/** Kind 1: sends each value to [producer], dropping it when the channel is full or closed. */
class SendingConsumer(kind: Int, private val producer: SendChannel<Any?>) : Consumer<Any?> {
    override fun accept(value: Any?) {
        // trySend never suspends, so the value is silently lost when the channel is full or
        // closed.
        producer.trySend(value)
    }
}
