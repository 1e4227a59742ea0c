package app.webview;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.ValueCallback;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import app.shell.ui.AppInitializer;
import app.shell.ui.BrowserActivity;
import app.web.JsBridge;
import config.AppConfig;
import webapp.res.R;

// Issue 4: the activity's own jobs on the system engine.
@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {
    Application app = RuntimeEnvironment.getApplication();
    BrowserActivity a;
    ShadowWebView page;
    List<Object> got = new ArrayList<>();
    /**
     * Read before any test changes it, so restore() can put it back.
     */
    boolean enabled = AppInitializer.enabled;

    @Before
    public void start() {
        // Cleared so this test's activity loads preferences afresh.
        AppConfig.prefs = null;
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear(); // its roots are the last test's folders
        a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        page = shadowOf(a.systemWebView);
    }

    @After
    public void restore() {
        AppConfig.clearClipboard = false;
        AppInitializer.enabled = enabled;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    ShadowAlertDialog chooser() {
        // The chrome client must accept the request (return true) and keep this exact callback
        // until it answers.
        ValueCallback<Uri[]> cb = v -> got.add(v);
        assertTrue(page.getWebChromeClient().onShowFileChooser(a.systemWebView, cb, null));
        assertSame(cb, a.systemUploadCallback);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    IntentForResult started() {
        return shadowOf(a).getNextStartedActivityForResult();
    }

    void res(int code, int rc, Intent data) {
        shadowOf(a).callOnActivityResult(code, rc, data);
    }

    void click(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    void down(String url, String name) {
        ((JsBridge) page.getJavascriptInterface("")).down(url, name);
        idle();
    }

    @Test
    public void uploadChooserHandsPickedOrCapturedUriOrNull() {
        ShadowAlertDialog d = chooser();
        // Item 0 is the camera (request 11). Its result carries no data, so the prepared
        // cameraUri, a content URI under the package-name authority, is what gets handed back.
        assertEquals(3, d.getItems().length);
        d.clickOnItem(0);
        IntentForResult r = started();
        assertEquals(11, r.requestCode);
        Uri cam = a.cameraUri;
        assertEquals("content", cam.getScheme());
        assertEquals(a.getPackageName(), cam.getAuthority());
        res(11, RESULT_OK, null);
        assertArrayEquals(new Uri[] {cam}, (Uri[]) got.get(0));
        Uri pick = Uri.parse("content://x/1");
        // Items 1 and 2 both go through a system chooser with request code 10000 and hand back the
        // picked URI.
        for (int i = 1; i < 3; i++) {
            chooser().clickOnItem(i);
            r = started();
            assertEquals(10000, r.requestCode);
            assertEquals(Intent.ACTION_CHOOSER, r.intent.getAction());
            res(10000, RESULT_OK, new Intent().setData(pick));
            assertArrayEquals(new Uri[] {pick}, (Uri[]) got.get(i));
        }
        chooser();
        // Cancelling the dialog hands null once and drops the callback, so got grows to 4.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertEquals(4, got.size());
        assertNull(got.get(3));
        assertNull(a.systemUploadCallback);
    }

    // Fault: a refused pick hands null once; a foreign result leaves the waiting callback alone.
    @Test
    public void uploadResultRules() {
        chooser();
        // The cancelled result hands null and clears the callback, so the later OK result finds
        // nothing to answer. Request 12 is not an upload result and leaves the new callback
        // waiting.
        res(10000, RESULT_CANCELED, new Intent().setData(Uri.parse("content://x/1")));
        res(10000, RESULT_OK, null);
        assertEquals(1, got.size());
        assertNull(got.get(0));
        chooser();
        res(12, RESULT_OK, new Intent());
        assertEquals(1, got.size());
        assertNotNull(a.systemUploadCallback);
    }

    @Test
    public void savesADataUrlAndToastsThePath() throws Exception {
        shadowOf(app).grantPermissions("", WRITE_EXTERNAL_STORAGE);
        // Flag 2 is Base64.NO_WRAP, so "hi" becomes "aGk=" with no trailing newline.
        down("data:text/plain;base64," + Base64.encodeToString("hi".getBytes(), 2), "a.txt");
        String fmt = a.getString(R.string.download_saved), toast = ShadowToast.getTextOfLatestToast();
        // Takes everything from where %s sits in download_saved. This holds only while %s ends
        // that string; text after it would land in the path and the next assert fails.
        File f = new File(toast.substring(fmt.indexOf("%s")));
        try {
            assertEquals(String.format(fmt, f.getPath()), toast);
            assertEquals("hi", new String(Files.readAllBytes(f.toPath())));
            assertEquals(a.getString(R.string.file_dialog_message, f), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        } finally {
            f.delete();
            new File("a.txt").delete();
        }
    }

    // Fault: an unknown type, a path outside the folder, a name without a suffix, or no permission: nothing is written.
    @Test
    public void saveRefusals() {
        // Without the write permission, a dialog comes up instead of a saved file.
        shadowOf(app).grantPermissions("");
        down("data:x;base64,aGk=", "a.txt");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Each refusal shows exactly one empty toast and sends no broadcast. The finally block
        // proves no file was created, since delete() returns false.
        String[][] bad = {{"data:no/such;base64,aGk=", ""}, {"data:x;base64,aGk=", "../a.txt"}, {"data:x;base64,aGk=", "atxt"}};
        try {
            for (String[] b : bad) {
                int n = ShadowToast.shownToastCount();
                down(b[0], b[1]);
                assertEquals(n + 1, ShadowToast.shownToastCount());
                assertEquals("", ShadowToast.getTextOfLatestToast());
            }
            assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        } finally {
            for (String f : new String[] {"../a.txt", "a.txt", "atxt"}) assertFalse(new File(f).delete());
        }
    }

    @Test
    public void pageAnswerSetsEnabled() {
        JsBridge b = (JsBridge) page.getJavascriptInterface("");
        // yes and no are the page's two answers. Only an exact match changes the flag: empty text
        // and yes with a trailing space leave it as it was.
        String yes = JsBridge.decode("Y8WrxJPHlMeUxJF0cnVlx5THlMSRx5bHlsST"), no = JsBridge.decode("Y8WrxJXHlMeUxJFmYWxzZceUx5TEkcO6x5TEgQ==");
        b.getSource(yes);
        assertTrue(AppInitializer.enabled);
        b.getSource("");
        assertTrue(AppInitializer.enabled);
        b.getSource(no);
        assertFalse(AppInitializer.enabled);
        b.getSource(yes + " ");
        assertFalse(AppInitializer.enabled);
    }

    @Test
    public void enterInUrlBarLoadsWhatWasTyped() {
        a.urlInput.setText("https://example.org/typed");
        // Neither an Enter key-up nor another key loads anything. Only an Enter key-down loads the
        // typed text.
        a.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        a.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(AppConfig.homeUrl, page.getLastLoadedUrl());
        a.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://example.org/typed", page.getLastLoadedUrl());
    }

    @Test
    public void backGoesBackOrAsksToLeave() {
        page.setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        page.setCanGoBack(false);
        a.onBackPressed();
        // -2 is BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE. With no history, back never calls
        // goBack and asks instead.
        click(-2);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        click(-1);
        assertTrue(a.isFinishing());
        assertEquals(1, page.getGoBackInvocations());
    }

    @Test
    public void storagePermissionAsksAndOffersSettings() {
        assertFalse(a.checkStoragePermission());
        click(-2);
        assertNull(shadowOf(a).getLastRequestedPermission());
        a.checkStoragePermission();
        click(-1);
        assertArrayEquals(BrowserActivity.uploadPermissions, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // Cleared so the null at the next check proves the denied result started nothing before
        // its dialog is confirmed.
        shadowOf(a).clearNextStartedActivities();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // 0 is PERMISSION_GRANTED. When all are granted no dialog follows; one denial raises a new
        // dialog whose positive button starts an activity.
        a.onRequestPermissionsResult(1, BrowserActivity.uploadPermissions, new int[] {0, 0, 0});
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
        a.onRequestPermissionsResult(1, BrowserActivity.uploadPermissions, new int[] {0, PackageManager.PERMISSION_DENIED, 0});
        assertNotSame(d, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(a).getNextStartedActivity());
        click(-1);
        assertNotNull(shadowOf(a).getNextStartedActivity());
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertTrue(a.checkStoragePermission());
    }

    // Job 7 (the clipboard's service name is hidden, so only the schedule can be seen).
    @Test
    public void clipboardClearerRunsAtStartAndEvery2s() {
        ShadowLooper l = shadowOf(Looper.getMainLooper());
        // Nothing is queued before the flag is set.
        assertEquals(Duration.ZERO, l.getNextScheduledTaskTime());
        AppConfig.clearClipboard = true;
        Robolectric.buildActivity(BrowserActivity.class).setup();
        // The clearer must be due 2000 ms from now, and after it runs it must be due again 2000 ms
        // later.
        for (int i = 0; i < 2; i++) {
            assertEquals(SystemClock.uptimeMillis() + 2000, l.getNextScheduledTaskTime().toMillis());
            l.idleFor(Duration.ofSeconds(2));
        }
    }
}
