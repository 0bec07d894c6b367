package app.executor

import java.util.concurrent.Executor

/** Runs each task at once on the calling thread. */
class DirectExecutor : Executor {
    /**
     * There is no thread switch: the task runs on whatever thread reports to it.
     */
    override fun execute(command: Runnable) = command.run()
}
