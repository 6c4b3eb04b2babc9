package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lazily created singleton holding the one executor that background work shares.
 */
public class ExecutorHelper {

    public static ExecutorHelper instance;

    public ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorHelper getInstance() {
        if (instance == null) {
            instance = new ExecutorHelper();
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
