package app.task;

/**
 * A queued task with its priority; done once it has run.
 */
public class PendingTask {
    public int priority;
    public boolean done;
    public Runnable task;

    public Runnable getTask() {
        return task;
    }
}
