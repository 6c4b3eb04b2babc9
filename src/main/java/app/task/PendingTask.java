package app.task;

/**
 * A queued task with its priority; PendingTaskFlusher skips it while done is set.
 */
public class PendingTask {
    public int priority;
    public boolean done;
    public Runnable task;

    public Runnable getTask() {
        return task;
    }
}
