package app.web;

import static android.content.DialogInterface.*;
import static android.view.MotionEvent.*;
import static android.view.View.*;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.*;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.*;
import android.webkit.*;
import android.widget.ProgressBar;
import java.util.*;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import app.shell.ui.*;
import config.AppConfig;
import webapp.res.R;

// Issue 5: the app on the X5 engine (its stand-in).
@RunWith(RobolectricTestRunner.class)
@Config(shadows = X5EngineTest.Js.class)
public class X5EngineTest {
    /**
     * Records every script, since the stock shadow keeps only the last.
     */
    @Implements(WebView.class)
    public static class Js extends ShadowWebView {
        static List<String> run = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String s, ValueCallback<String> cb) {
            run.add(s);
        }
    }

    BrowserActivity a;
    WebView v;
    WebViewClient c;
    WebChromeClient cc;

    @After
    public void down() {
        // Resets the static config the tests change.
        AppConfig.x5 = AppConfig.showPopupOnVideo = AppConfig.customViewDisabled = false;
        AppConfig.cacheEnabled = true;
        AppConfig.inAppUrlPatterns = AppConfig.customScript = AppConfig.userAgent = "";
        AppInitializer.enabled = AppInitializer.initialized = false;
    }

    void start(String url) {
        // Clears cached prefs so each start reads settings afresh.
        AppConfig.prefs = null;
        AppConfig.x5 = true;
        Js.run.clear();
        a = Robolectric.buildActivity(BrowserActivity.class, url == null ? null : new Intent("", Uri.parse(url))).setup().get();
        v = a.x5WebView;
        c = shadowOf(v).getWebViewClient();
        cc = shadowOf(v).getWebChromeClient();
    }

    AlertDialog dlg() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    String title() {
        return a.titleView.getText().toString();
    }

    @Test
    public void startsWithTheRightClients() {
        String u = "https://a.org/";
        start(null);
        assertEquals(AppConfig.homeUrl, shadowOf(v).getLastLoadedUrl());
        c.onPageStarted(v, u, null);
        // On the home page a page start leaves the title empty; from an intent url it shows the
        // url.
        assertEquals("", title());
        assertEquals(WebSettings.LOAD_DEFAULT, v.getSettings().getCacheMode());
        AppConfig.userAgent = "UA";
        // Turning the cache off must give LOAD_NO_CACHE.
        AppConfig.cacheEnabled = false;
        start(u);
        assertEquals("UA", v.getSettings().getUserAgentString());
        assertEquals(WebSettings.LOAD_NO_CACHE, v.getSettings().getCacheMode());
        assertEquals(u, shadowOf(v).getLastLoadedUrl());
        c.onPageStarted(v, u, null);
        assertEquals(u, title());
    }

    /**
     * Returns 1 when confirmed, -1 when cancelled, 0 when neither.
     */
    int js(boolean alert, int b) {
        JsResult r = new JsResult(x -> {});
        if (alert) cc.onJsAlert(v, "u", "<b>Hi</b>", r);
        else cc.onJsConfirm(v, "u", "Hi", r);
        // The dialog shows a prefix line, then the message with its markup stripped: "<b>Hi</b>"
        // shows as "Hi".
        assertEquals(a.getString(alert ? R.string.yfg7 : R.string.zn33) + "\nHi", shadowOf(dlg()).getMessage().toString());
        click(b);
        return r.getResult() ? 1 : shadowOf(r).wasCancelled() ? -1 : 0;
    }

    void click(int b) {
        dlg().getButton(b).performClick();
        idleMainLooper();
    }

    @Test
    public void pageDialogsAndLocationPrompt() {
        start(null);
        assertEquals(1, js(true, BUTTON_POSITIVE));
        assertEquals(-1, js(true, BUTTON_NEGATIVE));
        assertEquals(1, js(false, BUTTON_POSITIVE));
        assertEquals(-1, js(false, BUTTON_NEGATIVE));
        String[] g = {null};
        // Allow grants with retain false: "o" + true + false gives "otruefalse".
        GeolocationPermissions.Callback cb = (o, y, k) -> g[0] = o + y + k;
        cc.onGeolocationPermissionsShowPrompt("o", cb);
        assertEquals(a.getString(R.string.yfg7) + "\nwww.example.com", shadowOf(dlg()).getMessage().toString());
        click(BUTTON_POSITIVE);
        assertEquals("otruefalse", g[0]);
        g[0] = null;
        cc.onGeolocationPermissionsShowPrompt("o", cb);
        // Deny closes the dialog without calling back.
        click(BUTTON_NEGATIVE);
        assertFalse(dlg().isShowing());
        assertNull(g[0]);
    }

    @Test
    public void progressAndTitle() {
        start("https://a.org/");
        ProgressBar p = a.findViewById(R.id.progress_bar);
        // A link shows the bar, which climbs to 95 within 500 ms.
        assertFalse(c.shouldOverrideUrlLoading(v, "https://a.org/b"));
        assertEquals(VISIBLE, p.getVisibility());
        idleMainLooper(500, MILLISECONDS);
        assertEquals(95, p.getProgress());
        cc.onProgressChanged(v, 39);
        assertEquals(VISIBLE, p.getVisibility());
        // At 59 the bar hides, but the page stays invisible until 60.
        cc.onProgressChanged(v, 59);
        assertEquals(GONE, p.getVisibility());
        assertEquals(INVISIBLE, v.getVisibility());
        // 200 ms after hiding, the bar reads 100.
        idleMainLooper(200, MILLISECONDS);
        assertEquals(100, p.getProgress());
        cc.onProgressChanged(v, 60);
        assertEquals(VISIBLE, v.getVisibility());
        cc.onReceivedTitle(v, "T");
        assertEquals("T", title());
        c.onPageFinished(v, "https://a.org/b");
        assertEquals(v.getTitle(), title());
    }

    @Test
    public void linksScriptsStatusBar() {
        AppConfig.customScript = "cs()";
        start(null);
        assertFalse(c.shouldOverrideUrlLoading(v, "https://www.example.com/a"));
        assertTrue(c.shouldOverrideUrlLoading(v, "tel:1"));
        assertEquals("tel:1", shadowOf(a).getNextStartedActivity().getDataString());
        // Gives the view a size and a color; a finish copies that color to the status bar.
        v.setRight(320);
        v.setBottom(300);
        v.setBackground(new ColorDrawable(0xff123456));
        shadowOf(v).setCanGoBack(true);
        c.onPageFinished(v, "https://www.example.com/");
        assertEquals(0xff123456, a.getWindow().getStatusBarColor());
        assertEquals(List.of("cs()", "", ""), Js.run);
        assertTrue(a.findViewById(R.id.back_button).isEnabled());
        View splash = a.findViewById(R.id.splash);
        // The splash hides between 4.9 and 5.0 seconds after the finish.
        idleMainLooper(4900, MILLISECONDS);
        assertEquals(VISIBLE, splash.getVisibility());
        idleMainLooper(100, MILLISECONDS);
        assertEquals(GONE, splash.getVisibility());
        start("https://a.org/");
        SslErrorHandler h = new SslErrorHandler();
        c.onReceivedSslError(v, h, null);
        assertTrue(shadowOf(h).wasCancelCalled());
    }

    @Test
    public void appSiteLinkRules() {
        AppConfig.inAppUrlPatterns = "x.org,example.com";
        start(null);
        assertFalse(c.shouldOverrideUrlLoading(v, "https://WWW.EXAMPLE.COM/a"));
        assertTrue(c.shouldOverrideUrlLoading(v, "https://b.org/"));
        // Outside links open with CATEGORY_BROWSABLE.
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_BROWSABLE));
        shadowOf(a.getApplication()).checkActivities(true);
        assertTrue(c.shouldOverrideUrlLoading(v, "mailto:a@b.c"));
        assertEquals(a.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
    }

    int fs() {
        return a.getWindow().getAttributes().flags & FLAG_FULLSCREEN;
    }

    @Test
    public void fullscreenVideoAndBackLeavesIt() {
        AppConfig.showPopupOnVideo = true;
        start(null);
        View vid = new View(a);
        int[] h = {0};
        cc.onShowCustomView(vid, () -> h[0]++);
        assertEquals(FLAG_FULLSCREEN, fs());
        assertEquals(GONE, v.getVisibility());
        assertSame(a.getWindow().getDecorView(), vid.getParent());
        assertTrue(a.menuPopup.isShowing());
        // On X5 the popup is gone within three seconds.
        idleMainLooper(3000, MILLISECONDS);
        assertFalse(a.menuPopup.isShowing());
        a.onBackPressed();
        assertNull(vid.getParent());
        // Back leaves fullscreen without asking.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, h[0]);
        assertEquals(VISIBLE, v.getVisibility());
        assertEquals(0, fs());
        assertEquals(1, a.getRequestedOrientation());
        assertTrue(cc.getVideoLoadingProgressView() instanceof ProgressBar);
    }

    @Test
    public void videoRefused() {
        start(null);
        int[] h = {0};
        View vid = new View(a);
        // A hide with nothing shown calls nothing.
        cc.onHideCustomView();
        cc.onShowCustomView(vid, () -> h[0]++);
        cc.onShowCustomView(new View(a), () -> h[0] += 10);
        cc.onHideCustomView();
        AppConfig.customViewDisabled = true;
        cc.onShowCustomView(vid, () -> h[0] += 100);
        // 111 = 1 from the hide + 10 from the refused second show + 100 from the show while
        // disabled.
        assertEquals(111, h[0]);
        assertNull(vid.getParent());
    }

    @Test
    public void pagePermissionRequest() {
        start(null);
        String[] res = {"r"}, got = {null};
        cc.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return null; }
            public String[] getResources() { return res; }
            public void grant(String[] r) { got[0] = r[0]; }
            public void deny() {}
        });
        // The grant arrives on the main looper, passing the requested resources unchanged.
        idleMainLooper();
        assertSame(res[0], got[0]);
    }

    void pick(Uri u) {
        var s = shadowOf(a);
        // Item 2 of the chooser starts a pick for a result, and its data comes back as the answer.
        shadowOf(dlg()).clickOnItem(2);
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(u));
    }

    @Test
    public void fileChooser() {
        start(null);
        Object[] got = {0};
        Uri u = Uri.parse("f:1");
        cc.onShowFileChooser(v, x -> got[0] = x, null);
        pick(u);
        // onShowFileChooser answers with an array, openFileChooser with a single Uri.
        assertArrayEquals(new Uri[] {u}, (Uri[]) got[0]);
        cc.openFileChooser(x -> got[0] = x, "", "");
        pick(u);
        assertEquals(u, got[0]);
        cc.onShowFileChooser(v, x -> got[0] = x, null);
        // Cancelling the dialog answers null.
        dlg().cancel();
        idleMainLooper();
        assertNull(got[0]);
    }

    /**
     * Drags 60 px right from x and reports whether group flag bit 0x80000 is set on the parent
     * afterwards.
     */
    boolean drag(View p, float x) throws Exception {
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, x, 9, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(0, 9, ACTION_MOVE, x + 60, 9, 0));
        var f = ViewGroup.class.getDeclaredField("mGroupFlags");
        f.setAccessible(true);
        return (f.getInt(p.getParent()) & 0x80000) != 0;
    }

    @Test
    public void dragKeepsParentOut() throws Exception {
        start(null);
        int w = a.getResources().getDisplayMetrics().widthPixels;
        // screenWidth must equal the display width in pixels.
        assertEquals(w, app.webview.menu.BrowserHelper.screenWidth);
        for (View p : new View[] {v, a.systemWebView}) {
            // On both engines' views, starting at a tenth of the width leaves the bit clear; at a
            // half or a fifth it is set.
            assertFalse(drag(p, w / 10f));
            assertTrue(drag(p, w / 2f));
            assertTrue(drag(p, w / 5f));
        }
    }
}
