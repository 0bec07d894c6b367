// Stands in for Play services' task helpers.
package com.google.android.gms.tasks;

public final class Tasks {
    public static Task forException(Exception exception) {
        Task task = new Task();
        task.setException(exception);
        return task;
    }
}
