package androidx.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;

import java.util.EnumSet;
import java.util.Map;

import app.shell.ui.BrowserActivity;
import app.task.ClickActionListener;
import app.task.DeferredAction;
import app.web.browser.scanner.activity.CameraActivity;
import app.webview.DownloadProgressListener;
import app.webview.DownloadStartListener;
import config.AppConfig;
import dialog.X5DownloadStartListener;
import preview.CameraWorker;
import preview.PreviewThread;
import webapp.res.R;

// Work posted to the UI thread (7, 10, 11) or to the scanner's background thread (12).
public final class PostedAction implements Runnable {
    public final int kind;
    public final Object target;

    public PostedAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Kind 7 shows the title of whichever engine's view is active. updateTitle also
            // refreshes whether back and forward are enabled.
            case 7: {
                BrowserActivity activity = (BrowserActivity) ((DownloadProgressListener) target).listener.owner;
                activity.updateTitle((AppConfig.x5 ? activity.x5WebView : activity.systemWebView).getTitle());
                return;
            }
            // Kinds 10 and 11 differ only in which download listener holds the activity: 10 the X5
            // one, 11 the system one. action.second is the URL offered for download.
            case 10:
            case 11: {
                DeferredAction action = (DeferredAction) target;
                BrowserActivity activity = kind == 10
                        ? ((X5DownloadStartListener) action.first).browser
                        : ((DownloadStartListener) action.first).target;
                String url = (String) action.second;
                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.download_message, url))
                        .setPositiveButton(R.string.dialog_positive, new ClickActionListener(activity, url))
                        .setNegativeButton(R.string.dialog_negative, null)
                        .show();
                return;
            }
            // Kind 12 runs on the scanner's background thread. It decodes the saved image, looks
            // only for QR codes, then returns to the UI thread.
            case 12: {
                CameraActivity activity = (CameraActivity) target;
                Bitmap bitmap = BitmapFactory.decodeFile(activity.imagePath);
                String text = null;
                // decodeFile gives null for a missing or unreadable file. text then stays null,
                // and the activity only closes its progress dialog.
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // One ARGB int per pixel, with a row stride equal to the width. For example,
                    // 640 x 480 needs 307,200 ints.
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    text = CameraWorker.decode(new RGBLuminanceSource(width, height, pixels),
                            Map.of(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE)));
                }
                // text is reassigned above, so the lambda captures this effectively final copy.
                String result = text;
                activity.runOnUiThread(() -> {
                    activity.progressDialog.dismiss();
                    if (result != null) {
                        PreviewThread.finishWithResult(activity, result);
                    }
                });
                return;
            }
        }
    }
}
