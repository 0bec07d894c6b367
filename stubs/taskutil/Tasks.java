// Stands in for Play services' task helpers.
package taskutil;

import tasks.TaskImpl;

public final class Tasks {
    public static TaskImpl forException(Exception exception) {
        TaskImpl task = new TaskImpl();
        task.setException(exception);
        return task;
    }
}
