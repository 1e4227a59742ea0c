package preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;

import app.web.browser.scanner.activity.CameraActivity;
import camera.CameraManager;
import webapp.res.R;

// The scanner's main-thread side: asks for frames until the worker decodes one, then ends the scanner.
public final class PreviewThread extends Handler {
    public static final String EXTRA_RESULT = "result";

    public final CameraActivity activity;
    public final CameraWorker worker;
    public int state; // 1 previewing, 2 decoded, 3 done (set by the activity on pause)

    public PreviewThread(CameraActivity activity, Collection<BarcodeFormat> formats, String charset) {
        // Bound to the main looper, so results are handled on the UI thread whichever thread
        // builds this.
        super(Looper.getMainLooper());
        this.activity = activity;
        worker = new CameraWorker(this, formats, charset);
        worker.start();
        try {
            // Blocks until the worker's handler exists, since requestFrame below passes it on.
            worker.readyLatch.await();
        } catch (InterruptedException e) {
        }
        state = 1;
        requestFrame();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == R.id.t0t5) {
            state = 2;
            finishWithResult(activity, (String) msg.obj);
        } else if (msg.what == R.id.eqvg) {
            state = 1;
            // A failed decode asks for another frame at once, so scanning repeats until a code is
            // read.
            requestFrame();
        }
    }

    private void requestFrame() {
        // CameraManager.instance must be set first, or this throws.
        CameraManager.instance.requestFrame(worker.handler, CameraWorker.DECODE);
    }

    // Ends the scanner with the decoded text as its result.
    public static void finishWithResult(Activity activity, String text) {
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
        activity.finish();
    }
}
