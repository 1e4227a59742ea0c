// Stands in for the downloader library's listener base class: a download reports to these methods on the main thread.
package downloader;

import download.DownloadTask;

public abstract class DownloadListener {
    public void onPending() {
    }

    public void onStarted() {
    }

    public void onConnected() {
    }

    public void onProgress(DownloadTask task, int soFar, int total) {
    }

    public void onCompleted(DownloadTask task) {
    }

    public void onPaused() {
    }

    public void onWarn() {
    }

    public void onRetry() {
    }
}
