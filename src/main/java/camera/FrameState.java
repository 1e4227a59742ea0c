package camera;

import android.hardware.Camera;
import android.os.Handler;

// Tells the waiting handler that an auto-focus run ended (obj: whether it focused).
public final class FrameState implements Camera.AutoFocusCallback {
    public Handler handler;
    public int message;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            handler.obtainMessage(message, success).sendToTarget();
            // Reports one run only; the handler must be set again for the next auto-focus.
            handler = null;
        }
    }
}
