package app.web;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.*;
import android.widget.*;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import app.shell.ui.*;
import app.web.browser.widget.WebPageView;
import app.webview.SystemBrowserWebClient;
import app.webview.menu.AnalyticsEvent;
import config.AppConfig;
import webapp.res.R;

// Issue 3: the system engine's jobs, run from the start.
@RunWith(RobolectricTestRunner.class)
public class SystemEngineTest {
    /**
     * Static config fields saved by reflection and put back after each test, since tests overwrite
     * them.
     */
    final Map<Field, Object> saved = new HashMap<>();
    final List<String> js = new ArrayList<>();
    int events;
    BrowserActivity a;
    WebPageView v;
    ChromeClient cc;
    WebViewSetup s;

    @Subscribe
    public void on(AnalyticsEvent e) {
        events++;
    }

    @Before
    public void init() throws Exception {
        for (Class<?> k : new Class<?>[] {AppConfig.class, AppInitializer.class})
            for (Field f : k.getDeclaredFields()) saved.put(f, f.get(null));
        AppConfig.prefs = null;
        // Counts the AnalyticsEvents posted during a test.
        EventBus.getDefault().register(this);
    }

    @After
    public void restore() throws Exception {
        EventBus.getDefault().unregister(this);
        for (Map.Entry<Field, Object> e : saved.entrySet()) e.getKey().set(null, e.getValue());
    }

    SystemBrowserWebClient start(String url) {
        a = Robolectric.buildActivity(BrowserActivity.class,
                url == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        v = a.systemWebView;
        cc = (ChromeClient) shadowOf(v).getWebChromeClient();
        s = cc.state;
        return (SystemBrowserWebClient) shadowOf(v).getWebViewClient();
    }

    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    static void vis(int e, View x) { assertEquals(e, x.getVisibility()); }

    String title() { return a.titleView.getText().toString(); }

    /**
     * Bit 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN.
     */
    boolean fullscreen() { return (a.getWindow().getAttributes().flags & 1024) != 0; }

    // Robolectric keeps only the last script.
    void record() {
        // The client runs scripts through a.systemWebView, so swapping it routes every script into
        // js; v keeps the old view.
        a.systemWebView = new WebPageView(a, null) {
            public void evaluateJavascript(String j, ValueCallback<String> cb) { js.add(j); }
        };
    }

    @Test
    public void alertAndConfirmAskTheUser() {
        start(null);
        // Runs 0 and 1 are alerts, 2 and 3 confirms; even runs press OK and confirm, odd runs
        // press Cancel and cancel.
        for (int i = 0; i < 4; i++) {
            boolean[] r = {false};
            JsResult res = new JsResult(x -> r[0] = true);
            assertTrue(i < 2 ? cc.onJsAlert(v, "u", "m" + i, res) : cc.onJsConfirm(v, "u", "m" + i, res));
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(a.getString(i < 2 ? R.string.alert_title : R.string.confirm_title), shadowOf(d).getTitle().toString());
            assertEquals("m" + i, shadowOf(d).getMessage().toString());
            d.getButton(i % 2 == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            idle(0);
            assertEquals(i % 2 == 0, r[0]);
            assertEquals(i % 2 == 1, shadowOf(res).wasCancelled());
        }
        // Dismissing without a button must still cancel the result, so the page is never left
        // unanswered.
        JsResult left = new JsResult(x -> { });
        cc.onJsAlert(v, "u", "m", left);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle(0);
        assertTrue(shadowOf(left).wasCancelled());
    }

    @Test
    public void progressBarFollowsTheLoad() {
        start(null);
        ProgressBar b = s.progressBar;
        vis(VISIBLE, b);
        // Below 40 the bar stays; at 40 it hides, but the page view stays hidden until 60.
        cc.onProgressChanged(v, 39);
        vis(VISIBLE, b);
        cc.onProgressChanged(v, 40);
        vis(GONE, b);
        assertNotEquals(VISIBLE, v.getVisibility());
        cc.onProgressChanged(v, 60);
        vis(VISIBLE, v);
        // Once progress is at 95 or more, a later report finishes the bar: within a second it
        // reads 100 and hides.
        s.progress = 95;
        cc.onProgressChanged(v, 70);
        b.setVisibility(VISIBLE);
        idle(1000);
        assertEquals(100, s.progress);
        assertEquals(100, b.getProgress());
        vis(GONE, b);
    }

    @Test
    public void titleBarShowsTheTitle() {
        SystemBrowserWebClient c = start("https://x.org/p");
        cc.onReceivedTitle(v, "T");
        assertEquals("T", title());
        // A page start shows its url until a title arrives.
        c.onPageStarted(v, "https://x.org/q", null);
        assertEquals("https://x.org/q", title());
        shadowOf(v).pushEntryToHistory("https://x.org/r");
        // A finish replaces the url with the view's title.
        c.onPageFinished(v, "https://x.org/q");
        assertEquals(v.getTitle(), title());
    }

    @Test
    public void linksGoWhereTheyBelong() {
        SystemBrowserWebClient c = start(null);
        ShadowActivity sa = shadowOf(a);
        // With no patterns set, http links stay in the app.
        assertFalse(c.shouldOverrideUrlLoading(v, "https://other.org/"));
        assertNull(sa.getNextStartedActivity());
        // Patterns are comma-separated and matched without case, subdomains included.
        AppConfig.inAppUrlPatterns = "no,SITE.org";
        assertFalse(c.shouldOverrideUrlLoading(v, "https://a.site.org/"));
        for (String u : new String[] {"https://other.org/", "tel:123"}) {
            assertTrue(c.shouldOverrideUrlLoading(v, u));
            Intent i = sa.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(u, i.getDataString());
        }
        // Makes unresolvable intents fail, so mailto gets the no_app toast.
        shadowOf(a.getApplication()).checkActivities(true);
        assertTrue(c.shouldOverrideUrlLoading(v, "mailto:x@y.z"));
        assertEquals(a.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
        // When started from an intent url, an in-app link shows the bar again.
        c = start("https://x.org/");
        assertFalse(c.shouldOverrideUrlLoading(v, "https://x.org/b"));
        vis(VISIBLE, s.progressBar);
        boolean[] k = {false};
        // An SSL error cancels the load rather than going on.
        c.onReceivedSslError(v, new SslErrorHandler() { public void cancel() { k[0] = true; } }, null);
        assertTrue(k[0]);
    }

    @Test
    public void newLinkRestartsProgress() {
        SystemBrowserWebClient c = start("https://x.org/");
        s.progress = 95;
        // Progress 70 with 95 stored would finish the bar within a second, as in the test above.
        cc.onProgressChanged(v, 70);
        // A link restarts the bar, so it climbs back to 95 and waits instead of finishing.
        assertFalse(c.shouldOverrideUrlLoading(v, "https://x.org/b"));
        idle(1000);
        assertEquals(95, s.progressBar.getProgress());
        vis(VISIBLE, s.progressBar);
    }

    @Test
    public void finishedSitePage() {
        SystemBrowserWebClient c = start(null);
        record();
        View splash = a.findViewById(R.id.splash), back = a.findViewById(R.id.back_button),
                fwd = a.findViewById(R.id.forward_button);
        shadowOf(v).pushEntryToHistory("a");
        shadowOf(v).pushEntryToHistory("b");
        // A finish runs customScript first, then two further scripts.
        AppConfig.customScript = "go()";
        c.onPageFinished(v, "b");
        assertEquals(List.of("go()", "", ""), js);
        js.clear();
        assertTrue(back.isEnabled());
        assertFalse(fwd.isEnabled());
        // The splash stays until about five seconds after the finish: shown at 4.9 s, gone by 5.1
        // s.
        idle(4900);
        vis(VISIBLE, splash);
        idle(200);
        vis(GONE, splash);
        v.goBack();
        AppConfig.customScript = "";
        // With customScript empty and injection off, a single script still runs.
        AppConfig.injectionDisabled = true;
        c.onPageFinished(v, "a");
        assertFalse(back.isEnabled());
        assertTrue(fwd.isEnabled());
        assertEquals(List.of(""), js);
    }

    @Test
    public void videoGoesFullscreenAndBackLeavesIt() {
        start(null);
        // The menu popup shows on the popup anchor while a video plays, and closes within ten
        // seconds.
        AppConfig.showPopupOnVideo = true;
        View video = new View(a);
        boolean[] hid = {false};
        cc.onShowCustomView(video, () -> hid[0] = true);
        // Entering fullscreen posts exactly one AnalyticsEvent.
        assertEquals(1, events);
        assertTrue(fullscreen());
        // The video goes onto the decor view and the page is hidden.
        assertSame(a.getWindow().getDecorView(), video.getParent());
        vis(GONE, v);
        PopupWindow p = a.menuPopup;
        assertTrue(p.isShowing());
        assertSame(a.findViewById(R.id.popup_anchor), ((WeakReference<?>) ReflectionHelpers.getField(p, "mAnchor")).get());
        idle(1000);
        assertTrue(p.isShowing());
        idle(9000);
        assertFalse(p.isShowing());
        AppConfig.orientationMode = ChromeClient.decodeField("x5rHlMSPw7pkxI1mYWxzZcO6ZMSNZmPEjw==");
        shadowOf(v).setCanGoBack(true);
        // Back while in fullscreen leaves the video instead of going back in history.
        a.onBackPressed();
        assertEquals(0, shadowOf(v).getGoBackInvocations());
        assertTrue(hid[0]);
        assertNull(video.getParent());
        vis(VISIBLE, v);
        assertFalse(fullscreen());
        // With this mode, leaving fullscreen requests orientation 0.
        assertEquals(0, a.getRequestedOrientation());
        View pv = cc.getVideoLoadingProgressView();
        assertTrue(pv instanceof ProgressBar);
        // The loading view is made once and reused.
        assertSame(pv, cc.getVideoLoadingProgressView());
    }

    @Test
    public void videoRefusedWhenOffOrShown() {
        start(null);
        int[] n = {0};
        // When disabled, the callback runs at once and nothing is shown.
        AppConfig.customViewDisabled = true;
        View v1 = new View(a), v2 = new View(a), v3 = new View(a);
        cc.onShowCustomView(v1, () -> n[0]++);
        assertEquals(1, n[0]);
        assertNull(v1.getParent());
        assertNotEquals(GONE, v.getVisibility());
        AppConfig.customViewDisabled = false;
        AppConfig.orientationMode = "-";
        // A video that already has a parent is moved onto the decor view.
        new FrameLayout(a).addView(v2);
        cc.onShowCustomView(v2, () -> n[0]++);
        // A second show while one is up is refused and its callback is run.
        cc.onShowCustomView(v3, () -> n[0]++);
        assertEquals(2, n[0]);
        assertSame(a.getWindow().getDecorView(), v2.getParent());
        assertNull(v3.getParent());
        cc.onHideCustomView();
        // A second hide does nothing, so the count stays at 3.
        cc.onHideCustomView();
        assertEquals(3, n[0]);
        assertNull(v2.getParent());
        // With orientationMode "-", leaving requests orientation 1.
        assertEquals(1, a.getRequestedOrientation());
    }

    @Test
    public void permissionAnsweredOnUiThread() throws Exception {
        start(null);
        String[] res = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        Object[] g = new Object[2];
        PermissionRequest r = new PermissionRequest() {
            public Uri getOrigin() { return null; }
            public String[] getResources() { return res; }
            public void grant(String[] x) { g[0] = x; g[1] = Thread.currentThread(); }
            public void deny() {}
        };
        // Asked off the main thread, the grant is posted and runs only when the main looper idles,
        // on its thread.
        Thread t = new Thread(() -> cc.onPermissionRequest(r));
        t.start();
        t.join(5000);
        assertNull(g[1]);
        idle(0);
        assertArrayEquals(res, (String[]) g[0]);
        assertSame(Looper.getMainLooper().getThread(), g[1]);
    }
}
