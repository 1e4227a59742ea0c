package app.webview.menu;

// Posted on the event bus when a page's video goes fullscreen.
public final class AnalyticsEvent {
    /**
     * Fixed at construction, so every reader sees the code the poster passed.
     */
    public final int code;

    public AnalyticsEvent(int code) {
        this.code = code;
    }
}
