package app.webview.menu;

// Marks a screen that hands work to the TaskExecutor.
public interface TaskCallback {
}
