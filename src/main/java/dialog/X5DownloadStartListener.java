package dialog;

import com.tencent.smtt.sdk.DownloadListener;

import app.shell.ui.BrowserActivity;
import app.task.DeferredAction;

// The X5 engine's downloads.
public final class X5DownloadStartListener implements DownloadListener {
    public final BrowserActivity browser;

    public X5DownloadStartListener(BrowserActivity browser) {
        this.browser = browser;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Runs at once on this thread with only the URL; agent, disposition, type and length are
        // dropped.
        new DeferredAction(this, 8, url).run();
    }
}
