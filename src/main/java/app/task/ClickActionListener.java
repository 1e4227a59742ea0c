package app.task;

import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;

import app.shell.ui.BrowserActivity;
import app.webview.DownloadProgressListener;
import download.DownloadTask;

// Yes to "download it?": the file goes into the downloads folder.
public final class ClickActionListener implements DialogInterface.OnClickListener {
    public final BrowserActivity owner;
    public final String url;

    public ClickActionListener(BrowserActivity owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // mkdirs creates the folder when it is missing and does nothing when it exists.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        // Progress reaches DownloadProgressListener, which can find this listener's owner again.
        new DownloadTask(url, folder.getPath(), true).start(new DownloadProgressListener(this));
    }
}
