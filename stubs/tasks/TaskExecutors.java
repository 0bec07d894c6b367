// Stands in for Play services' task executors.
package tasks;

import executors.Scheduler;

public final class TaskExecutors {
    public static final Scheduler executor = new Scheduler();
}
