/*
 * Keeps registered consumers and sends each the window bounds once.
 */
package app.window.backend

import android.app.Activity
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executor
import java.util.function.Consumer

/** Stand-in for the device's window extensions: reports the activity's window bounds on register. */
class WindowExtensionsBackend : LayoutBackend {
    val consumers = CopyOnWriteArraySet<Consumer<Any?>>()

    override fun register(activity: Activity, executor: Executor, consumer: Consumer<Any?>) {
        consumers += consumer
        val bounds = activity.windowManager.currentWindowMetrics.bounds
        executor.execute { consumer.accept(bounds) }
    }

    override fun unregister(consumer: Consumer<Any?>) {
        consumers -= consumer
    }
}
