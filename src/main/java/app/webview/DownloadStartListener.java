package app.webview;

import android.webkit.DownloadListener;

import app.shell.ui.BrowserActivity;
import app.task.DeferredAction;

// The system engine's downloads.
public final class DownloadStartListener implements DownloadListener {
    public final BrowserActivity target;

    public DownloadStartListener(BrowserActivity target) {
        this.target = target;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Only the URL is passed on. User agent, disposition, MIME type and length are ignored.
        new DeferredAction(this, 9, url).run();
    }
}
