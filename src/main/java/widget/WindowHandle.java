package widget;

// A handle on a window; its listener is told when it is handled.
public final class WindowHandle {
    /**
     * One listener per handle; assigning replaces it.
     */
    public HandleListener listener;
}
