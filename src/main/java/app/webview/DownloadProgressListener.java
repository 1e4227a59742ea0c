package app.webview;

import android.content.Context;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.widget.TextView;

import app.task.ClickActionListener;

import app.res.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;

import download.DownloadTask;
import downloader.DownloadListener;
import app.shell.ui.BrowserActivity;
import app.shell.ui.StringCodec;
import media.MediaScanner;
import toast.Toaster;
import config.AppConfig;
import util.PathUtil;

public final class DownloadProgressListener extends DownloadListener {
    public final ClickActionListener listener;

    // Returns a constant marker string; has no other effect.
    public static String dummy2() {
        return "j8yvk712wo0";
    }

    public DownloadProgressListener(ClickActionListener clickActionListener) {
        this.listener = clickActionListener;
        dummy2();
    }

    @Override
    public final void onPending() {
        dummy2();
    }

    @Override
    public final void onCompleted(DownloadTask task) {
        ClickActionListener listener = this.listener;
        ((BrowserActivity) listener.owner).runOnUiThread(new androidx.activity.PostedAction(7, this));
        Object owner = listener.owner;
        BrowserActivity activity = ((BrowserActivity) owner).activity;
        String path = task.path;
        boolean pathAsDirectory = task.pathAsDirectory;
        String filename = task.filename;
        String savedPath = null;
        // Resolve the target file path: a directory path is joined with the file name.
        if (path != null) {
            if (pathAsDirectory) {
                if (filename != null) {
                    path = PathUtil.join(path, filename);
                } else {
                    path = null;
                }
            }
        } else {
            path = null;
        }
        MediaScanner.scanFile(activity, new File(path));
        Context context = (BrowserActivity) owner;
        String message = context.getString(R.string.download_saved);
        Object[] args = new Object[1];
        String path2 = task.path;
        boolean pathAsDirectory2 = task.pathAsDirectory;
        String filename2 = task.filename;
        if (path2 != null) {
            if (pathAsDirectory2) {
                if (filename2 != null) {
                    savedPath = PathUtil.join(path2, filename2);
                }
            } else {
                savedPath = path2;
            }
        }
        args[0] = savedPath;
        Toaster.show(context, String.format(message, args));
        dummy2();
    }

    @Override
    public final void onStarted() {
        dummy2();
    }

    @Override
    public final void onConnected() {
        dummy2();
    }

    @Override
    public final void onPaused() {
        dummy2();
    }

    @Override
    public final void onWarn() {
        dummy2();
    }

    @Override
    public final void onProgress(DownloadTask task, int soFarBytes, int totalBytes) {
        String format;
        long soFar = soFarBytes;
        String soFarText = AppConfig.formatSize(soFar);
        dummy2();
        long total = totalBytes;
        String format2 = soFarText + "/" + AppConfig.formatSize(total);
        if (totalBytes > 0) {
            dummy2();
            String format3 = StringCodec.decodeEscaped(decodePayload("w7zFq8SJx5ZlxId4NXpEdXNTRHc3cG14SU1qTGpBd3c3cG14SVBIbHNlWXhJVT3HlmXEh8eUYsSJ"));
            format = new DecimalFormat(format3).format(soFar * 100L / total);
            dummy2();
            dummyAction("%", "%");
            format = format + "%";
        } else {
            dummy2();
            dummyAction("Y2LEi8eWZcSHWnNlWXhJWER1bWJFZ3pBdU1EQWx3N3BteElQRHVjV3J4SWM9x5ZlxIfun4jHlsSL", "Y2LEi8eWZcSHWnNlWXhJWER1bWJFZ3pBdU1EQWx3N3BteElQRHVjV3J4SWM9x5ZlxIfun4jHlsSL");
            format = StringCodec.decodeEscaped(decodePayload("Y2LEi8eWZcSHWnNlWXhJWER1bWJFZ3pBdU1EQWx3N3BteElQRHVjV3J4SWM9x5ZlxIfun4jHlsSL"));
        }
        TextView textView = ((BrowserActivity) this.listener.owner).titleView;
        String d = task.filename;
        dummy2();
        dummyAction("\n", "\n");
        textView.setText(d + "\n" + String.format(((BrowserActivity) this.listener.owner).getString(R.string.download_progress), format2, format, AppConfig.formatSize(task.handler.monitor.speed * 1024L)));
        dummy2();
    }

    @Override
    public final void onRetry() {
        dummy2();
    }

    public static void dummyAction(String param0, String param1) {
    }

    // Base64-decodes the payload, keeps the part after the marker and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodePayload(String payload) {
        String str;
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] decode = Base64.decode(payload, 0);
            Thread.currentThread();
            String str2 = new String(decode);
            dummy2();
            String[] split = str2.split("\u01d6e\u0107");
            Collections.emptyList();
            str = split[1];
        } catch (Exception unused) {
            dummy2();
            return payload;
        }
        SystemClock.elapsedRealtime();
        dummy2();
        dummy2();
        dummyAction("'", "'");
        String replace = str.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        dummy2();
        System.nanoTime();
        dummy2();
        Parcel.obtain();
        String withNewlines = replace.replace("\\n", "\n");
        System.nanoTime();
        dummy2();
        dummyAction("\\r", "\\r");
        dummy2();
        dummyAction("", "");
        String result = withNewlines.replace("\\r", "");
        System.nanoTime();
        dummy2();
        return result;
    }
}
