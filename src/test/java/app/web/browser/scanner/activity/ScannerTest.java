package app.web.browser.scanner.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowContentResolver.registerProviderInternal;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.io.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import preview.PreviewThread;
import webapp.res.R;

// Issue 7: the QR scanner (onResume fails on a hidden service name).
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * The activity starts created and goes through resume() once before each test, via open().
     */
    ActivityController<CameraActivity> c;
    CameraActivity a;

    @Before
    public void open() {
        c = Robolectric.buildActivity(CameraActivity.class).create();
        a = c.get();
        resume();
    }

    @After
    public void reset() {
        // CameraManager keeps the camera in static fields that outlive a test, so each test must
        // start with none.
        CameraManager.camera = null;
        CameraManager.instance = null;
    }

    /**
     * Resume is expected to end in a NullPointerException, which is swallowed. If it ever returns
     * normally, fail() throws an AssertionError, which is not caught, so the test breaks.
     */
    void resume() {
        try { c.resume(); fail(); } catch (NullPointerException e) { }
    }

    /**
     * Polls up to 300 times 10 ms (about 3 s), running the main looper each round so posted
     * results arrive. It never fails itself on timeout; the assertion after it does.
     */
    static void waitFor(BooleanSupplier ok) throws Exception {
        for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
    }

    /**
     * Encoded at 640x480, the preview size nv21() assumes.
     */
    static BitMatrix qr(String s) throws Exception {
        return new QRCodeWriter().encode(s, BarcodeFormat.QR_CODE, 640, 480);
    }

    /**
     * NV21 buffer: a luma plane of 640*480 = 307200 bytes plus interleaved chroma of half that,
     * 460800 in all. A set module is luma 0 and a clear one 255; chroma 128 adds no colour. Byte i
     * of the luma plane is pixel (i % 640, i / 640).
     */
    static byte[] nv21(BitMatrix m) {
        byte[] b = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i >= 640 * 480 ? 128 : m.get(i % 640, i / 640) ? 0 : 255);
        return b;
    }

    Camera start() {
        // Calls surfaceCreated directly, then returns the camera it opened.
        a.surfaceCreated(((SurfaceView) a.findViewById(R.id.zo4w)).getHolder());
        return CameraManager.camera;
    }

    /**
     * The drawable resource the flash button's background was created from.
     */
    int bg() { return shadowOf(a.flashButton.getBackground()).getCreatedFromResId(); }

    /**
     * The code -1 is RESULT_OK and 0 is RESULT_CANCELED. The gallery button must ask for
     * ACTION_GET_CONTENT.
     */
    void pick(int code, String u) {
        a.findViewById(R.id.yifj).performClick();
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, i.getAction());
        shadowOf(a).receiveResult(i, code, new Intent().setData(Uri.parse(u)));
    }

    String result() { return shadowOf(a).getResultIntent().getStringExtra(PreviewThread.EXTRA_RESULT); }

    @Test
    public void surfaceStartsPreviewAndWorker() {
        SurfaceView sv = a.findViewById(R.id.zo4w);
        assertSame(a.previewView, a.findViewById(R.id.i2ec));
        assertTrue(((FakeSurfaceHolder) sv.getHolder()).getCallbacks().contains(a));
        Camera cam = start();
        assertTrue(shadowOf(cam).isPreviewing());
        assertSame(sv.getHolder(), shadowOf(cam).getPreviewDisplay());
        assertSame(a.previewThread.worker.handler, CameraManager.instance.frameBuffer.handler);
    }

    @Test
    public void frameIsDecoded() throws Exception {
        Camera cam = start();
        // An empty BitMatrix is an all-white frame with nothing to decode, so the activity must
        // stay open.
        shadowOf(cam).invokePreviewCallback(nv21(new BitMatrix(640, 480)));
        waitFor(() -> CameraManager.instance.frameBuffer.handler != null);
        assertFalse(a.isFinishing());
        shadowOf(cam).invokePreviewCallback(nv21(qr("hello qr")));
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("hello qr", result());
    }

    @Test
    public void flashAndClose() {
        View flash = a.findViewById(R.id.lpsg), bar = (View) flash.getParent();
        bar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        bar.layout(0, 0, 480, bar.getMeasuredHeight());
        assertEquals(bar.getHeight(), flash.getHeight());
        // The flash button fills the bar's height. The tops of the gallery, flash and close
        // buttons must sum to 0.
        assertEquals(0, a.findViewById(R.id.yifj).getTop() + flash.getTop() + a.findViewById(R.id.yizj).getTop());
        flash.performClick();
        assertTrue(a.flashOn);
        assertEquals(R.drawable.chwt, bg());
        assertEquals("", CameraManager.camera.getParameters().getFlashMode());
        flash.performClick();
        assertFalse(a.flashOn);
        assertEquals(R.drawable.ps20, bg());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraManager.camera.getParameters().getFlashMode());
        a.findViewById(R.id.yizj).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void galleryImageIsDecoded() throws Exception {
        BitMatrix m = qr("from file");
        int[] px = new int[640 * 480];
        // 0xff000000 is opaque black and -1 (0xffffffff) is opaque white.
        for (int i = 0; i < px.length; i++) px[i] = m.get(i % 640, i / 640) ? 0xff000000 : -1;
        File f = new File(a.getFilesDir(), "qr.png");
        try (OutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(px, 640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        String[] id = new String[1];
        // A "media" provider that records the first selection argument and answers one row holding
        // the PNG's path, whatever column is asked for.
        registerProviderInternal("media", new ContentProvider() {
            public Cursor query(Uri u, String[] p, String s, String[] sa, String o) {
                id[0] = sa[0];
                return new MatrixCursor(p) {{ addRow(new Object[] {f.getPath()}); }};
            }
            public boolean onCreate() { return true; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] sa) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] sa) { return 0; }
        });
        // The document id "image%3A42" decodes to "image:42", and only the part after ':' must
        // reach the query as "42".
        pick(-1, "content://m/document/image%3A42");
        assertEquals("42", id[0]);
        // The progress dialog shows while decoding and is gone before the activity finishes.
        assertTrue(a.progressDialog.isShowing());
        waitFor(a::isFinishing);
        assertFalse(a.progressDialog.isShowing());
        assertEquals("from file", result());
    }

    @Test
    public void pauseReleasesCamera() {
        Camera cam = start();
        // Taken before pause, since pause sets previewThread to null.
        Thread w = a.previewThread.worker;
        c.pause();
        assertNull(a.previewThread);
        assertFalse(shadowOf(cam).isPreviewing());
        assertNull(CameraManager.instance.frameBuffer.handler);
        assertFalse(w.isAlive());
        assertTrue(shadowOf(cam).isReleased());
        assertNull(CameraManager.camera);
    }

    @Test
    public void pauseEndsFlashResumeRestarts() {
        start();
        a.findViewById(R.id.lpsg).performClick();
        c.pause();
        assertFalse(a.flashOn);
        assertEquals(R.drawable.ps20, bg());
        // Resume still ends in the expected NullPointerException, yet the camera must be
        // previewing again and the worker alive.
        resume();
        assertTrue(shadowOf(CameraManager.camera).isPreviewing());
        assertTrue(a.previewThread.worker.isAlive());
    }

    @Test
    public void galleryCancelOrNoImage() throws Exception {
        // A cancelled pick must not even create the progress dialog. A URI whose provider returns
        // no image shows and hides it, and leaves the activity open.
        pick(0, "");
        assertNull(a.progressDialog);
        pick(-1, "content://x/1");
        waitFor(() -> !a.progressDialog.isShowing());
        assertFalse(a.progressDialog.isShowing());
        assertFalse(a.isFinishing());
    }
}
