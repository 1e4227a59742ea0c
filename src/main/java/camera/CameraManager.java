package camera;

import android.app.Application;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

// Owns the camera and hands preview frames to whoever asks for one.
public final class CameraManager {
    public static CameraManager instance;
    public static Camera camera;

    public boolean previewing;
    public boolean oneShotPreview = true;
    public final FrameBuffer frameBuffer = new FrameBuffer();
    public final FrameState frameState = new FrameState();

    public CameraManager(Application application) {
    }

    public void startPreview(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
        }
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        previewing = true;
    }

    // The next preview frame goes to handler as message `what` (arg1 width, arg2 height, obj the bytes).
    public void requestFrame(Handler handler, int what) {
        // Without an open camera in preview the request is dropped; the handler gets no message.
        if (camera != null && previewing) {
            frameBuffer.handler = handler;
            frameBuffer.message = what;
            // One-shot needs a fresh request per frame; the repeating callback keeps firing, but
            // FrameBuffer forwards only the first frame per request.
            if (oneShotPreview) {
                camera.setOneShotPreviewCallback(frameBuffer);
            } else {
                camera.setPreviewCallback(frameBuffer);
            }
        }
    }
}
