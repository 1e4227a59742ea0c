package app.webview.menu;

/**
 * No instance state; screenWidth is shared and stays zero until assigned.
 */
public final class BrowserHelper {
    // A drag that starts in the left fifth of the screen may go to the parent.
    public static int screenWidth;
}
