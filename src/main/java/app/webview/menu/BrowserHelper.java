package app.webview.menu;

public final class BrowserHelper {
    // The screen width: a drag that starts in its left fifth may go to the parent.
    public static int pendingCount;
}
