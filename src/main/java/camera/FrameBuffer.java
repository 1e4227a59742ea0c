package camera;

import android.hardware.Camera;
import android.os.Handler;

// Hands one preview frame to the waiting handler.
public final class FrameBuffer implements Camera.PreviewCallback {
    public Handler handler;
    public int message;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (handler != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
            // Cleared after one frame, so a repeating preview callback sends nothing until the
            // next request.
            handler = null;
        }
    }
}
