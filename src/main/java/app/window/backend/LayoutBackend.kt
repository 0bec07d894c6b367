package app.window.backend

import android.app.Activity
import java.util.concurrent.Executor
import java.util.function.Consumer

/** Source of an activity's window layout, reported to registered consumers. */
interface LayoutBackend {
    fun register(activity: Activity, executor: Executor, consumer: Consumer<Any?>)

    /**
     * Takes the same consumer instance that was passed to register.
     */
    fun unregister(consumer: Consumer<Any?>)
}
