// Stands in for Play services' task completion source.
package tasks;

public final class TaskSource {
    public final TaskImpl task = new TaskImpl();
}
