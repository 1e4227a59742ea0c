package preview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import webapp.res.R;

// Decodes preview frames (NV21) on its own looper and tells the PreviewThread how it went.
public final class CameraWorker extends Thread {
    public static final int DECODE = 1;

    public final PreviewThread owner;
    public final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    /**
     * One count, released once handler exists.
     */
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public Handler handler;

    public CameraWorker(PreviewThread owner, Collection<BarcodeFormat> formats, String charset) {
        this.owner = owner;
        // With no formats given, only QR codes are looked for.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats != null ? formats : EnumSet.of(BarcodeFormat.QR_CODE));
        if (charset != null) {
            hints.put(DecodeHintType.CHARACTER_SET, charset);
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper(), msg -> {
            // The quit message ends the loop, and with it this thread.
            if (msg.what == R.id.rw2l) {
                Looper.myLooper().quit();
            } else {
                // arg1 and arg2 are the frame's width and height; the crop covers the whole frame,
                // unmirrored.
                String text = decode(new PlanarYUVLuminanceSource((byte[]) msg.obj, msg.arg1, msg.arg2,
                        0, 0, msg.arg1, msg.arg2, false), hints);
                (text != null ? Message.obtain(owner, R.id.t0t5, text) : Message.obtain(owner, R.id.eqvg)).sendToTarget();
            }
            return true;
        });
        // Counted down only after handler is set, so the owner's await sees a usable handler.
        readyLatch.countDown();
        Looper.loop();
    }

    // The text of the code in the image, or null when none is found.
    public static String decode(LuminanceSource source, Map<DecodeHintType, ?> hints) {
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
