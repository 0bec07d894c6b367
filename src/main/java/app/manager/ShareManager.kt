package app.manager

import app.result.ResultCallback
import java.util.concurrent.atomic.AtomicBoolean

/** The share handler's state: whether the reply was given, and the callback still waiting for it. */
class ShareManager {
    /**
     * Atomic so the flag can be set and read from different threads.
     */
    val handled = AtomicBoolean(false)
    var callback: ResultCallback? = null
}
