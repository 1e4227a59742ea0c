package app.webview.menu;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Runs tasks one after another on a single background thread.
public final class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * One worker thread, so tasks run in the order given and never two at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task);
        // A daemon thread never holds the process open.
        thread.setDaemon(true);
        return thread;
    });

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
