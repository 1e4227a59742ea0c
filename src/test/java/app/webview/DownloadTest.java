package app.webview;

import static android.os.Environment.DIRECTORY_DOWNLOADS;
import static android.os.Environment.getExternalStoragePublicDirectory;
import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.DecimalFormat;
import java.util.concurrent.CountDownLatch;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import app.shell.ui.BrowserActivity;
import app.shell.ui.StringCodec;
import config.AppConfig;
import dialog.X5DownloadStartListener;
import webapp.res.R;

// Issue 6: downloads from the page.
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    HttpServer srv;
    CountDownLatch gate = new CountDownLatch(1);
    /**
     * Saved so stop() can restore the engine choice.
     */
    boolean x5 = AppConfig.x5;
    BrowserActivity a;
    File f;
    String url;

    @Before
    public void serve() throws Exception {
        AppConfig.prefs = null;
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear(); // its roots are the last test's folders
        ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath()); // as on a device
        f = new File(getExternalStoragePublicDirectory(DIRECTORY_DOWNLOADS), "f.bin");
        // Port 0 takes any free port; backlog 0 uses the system default.
        srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        srv.createContext("/", x -> {
            // Declares 2000 bytes but sends 1000, then waits up to 5 s for the gate before the
            // rest. This holds a download half done for the progress test; other tests open the
            // gate first.
            x.sendResponseHeaders(200, 2000);
            OutputStream o = x.getResponseBody();
            o.write(new byte[1000]);
            o.flush();
            try {
                gate.await(5, SECONDS);
            } catch (InterruptedException e) {
            }
            o.write(new byte[1000]);
            o.close();
        });
        srv.start();
        url = "http://127.0.0.1:" + srv.getAddress().getPort() + "/f.bin";
    }

    @After
    public void stop() {
        AppConfig.x5 = x5;
        // Opens the gate so a handler still waiting ends at once.
        gate.countDown();
        srv.stop(0);
        f.delete();
    }

    void fire(boolean x5, String u) {
        // The engine flag must be set before the activity is built, since it picks which view gets
        // the listener.
        AppConfig.x5 = x5;
        a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        DownloadListener l = shadowOf(x5 ? a.x5WebView : a.systemWebView).getDownloadListener();
        assertTrue(x5 ? l instanceof X5DownloadStartListener : l instanceof DownloadStartListener);
        l.onDownloadStart(u, "", "", "", 0);
        shadowOf(getMainLooper()).idle();
    }

    AlertDialog yes() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().contains(url));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return d;
    }

    /**
     * Waits up to 500 times 10 ms (about 5 s) for the total toast count, which counts every toast
     * shown in the test.
     */
    void poll(int toasts) throws Exception {
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() < toasts; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test // job 1: either engine asks, yes downloads into the downloads folder, the saved-file dialog's negative only closes it
    public void bothEnginesAskThenDownload() throws Exception {
        gate.countDown();
        // Round 1 uses the system engine, round 2 uses X5. poll(n) waits for the n-th toast
        // overall, and deleting f makes round 2 write anew.
        for (int n = 1; n <= 2; n++) {
            fire(n == 2, url);
            yes();
            poll(n);
            assertEquals(2000, f.length());
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(a.getText(R.string.file_dialog_title), shadowOf(d).getTitle());
            d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(getMainLooper()).idle();
            assertFalse(d.isShowing());
            assertNull(shadowOf(a).getNextStartedActivity());
            assertTrue(f.delete());
        }
    }

    @Test // job 2: progress in the title, then announced, path toasted, title back; the saved-file dialog opens the file
    public void progressThenScannedToastedAndTitleBack() throws Exception {
        fire(false, url);
        yes();
        CharSequence t = "";
        // Waits until the title gains a second line with the progress.
        for (int i = 0; i < 500 && !(t = a.titleView.getText()).toString().contains("\n"); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        String s = t.toString(), h = s.substring(s.indexOf('\n') + 1);
        // k is the bytes shown so far. The percent is k * 100 / 2000 in long division, so k = 1000
        // gives 50.
        long k = Long.parseLong(h.substring(0, h.indexOf(' ')));
        String pc = new DecimalFormat(StringCodec.decodeEscaped(DownloadProgressListener.decodePayload(
                "w7zFq8SJx5ZlxId4NXpEdXNTRHc3cG14SU1qTGpBd3c3cG14SVBIbHNlWXhJVT3HlmXEh8eUYsSJ"))).format(k * 100 / 2000);
        // "@" stands in for the third argument, so the title is compared only before and after it.
        String[] p = String.format(a.getString(R.string.download_progress),
                AppConfig.formatSize(k) + "/" + AppConfig.formatSize(2000), pc + "%", "@").split("@");
        assertTrue(s, s.startsWith("f.bin\n" + p[0]) && s.endsWith(p[1]));
        gate.countDown();
        poll(1);
        // The first broadcast must carry the saved file's Uri.
        assertEquals(Uri.fromFile(f), shadowOf(a.getApplication()).getBroadcastIntents().get(0).getData());
        assertEquals(a.getString(R.string.download_saved, f.getPath()), ShadowToast.getTextOfLatestToast());
        assertEquals(a.systemWebView.getTitle(), a.titleView.getText().toString());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.file_dialog_message, f), shadowOf(d).getMessage());
        assertEquals(a.getText(R.string.file_dialog_negative), d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent v = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, v.getAction());
        assertEquals("content://" + a.getPackageName() + "/external/Download/f.bin", v.getData().toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, v.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test // a non-web URL goes to another app (a toast if none takes it), with no dialog
    public void nonWebUrlGoesToAnotherApp() {
        for (int n = 0; n < 2; n++) {
            fire(n == 1, "mailto:a@b.c");
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals("mailto:a@b.c", i.getDataString());
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // From here an intent that no activity resolves makes startActivity throw, so "tel:1" must
        // end in the no_app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        fire(false, "tel:1");
        assertEquals(a.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
    }
}
