package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lazily created singleton holding the one executor that background work shares. It runs one
 * task at a time: history loads can overlap (refresh, broadcast, a permission answer) and share
 * the presenter's list.
 */
public class ExecutorHelper {

    public static ExecutorHelper instance;

    public ExecutorService executor = Executors.newFixedThreadPool(1);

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
