package app.task;

/**
 * Runs the tasks that PendingTaskFlusher hands it.
 */
public class TaskQueue {

    public static void runTask(TaskQueue queue, Runnable task) {
        task.run();
    }
}
