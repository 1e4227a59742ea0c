package widget;

// Told when a window handle is handled.
public interface HandleListener {
    /**
     * Receives the very handle that was handled.
     */
    void onHandle(WindowHandle handle);
}
