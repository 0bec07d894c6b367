package app.atomic

import java.util.concurrent.atomic.AtomicInteger

/** A count shared between threads, such as the write actor's pending messages. */
class AtomicCounter {
    /**
     * Starts at zero; the write actor's consumer loop ends when a decrement brings it back to
     * zero.
     */
    val value = AtomicInteger()
}
