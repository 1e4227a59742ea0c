package app.shell.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.web.ChromeClient;
import app.web.JsBridge;
import app.webview.SystemBrowserWebClient;
import config.AppConfig;

// Issue 2: the start.
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void resetSettings() {
        // Clears cached prefs so each start reads settings afresh.
        AppConfig.prefs = null;
    }

    @Test
    public void startsOnTheHomePageWithItsOwnClient() {
        // A stored text zoom of 120 must reach the view's settings.
        RuntimeEnvironment.getApplication().getSharedPreferences("spn", 4).edit().putInt("ts", 120).commit();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertSame(RuntimeEnvironment.getApplication(), AppInitializer.context);
        assertSame(activity.systemWebView, activity.findViewById(webapp.res.R.id.system_web_view));
        // On the system engine the X5 view stays hidden.
        assertEquals(View.GONE, activity.x5WebView.getVisibility());
        ShadowWebView page = shadowOf(activity.systemWebView);
        assertEquals(AppConfig.homeUrl, page.getLastLoadedUrl());
        assertTrue(activity.systemWebView.getSettings().getJavaScriptEnabled());
        assertEquals(120, activity.systemWebView.getSettings().getTextZoom());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.systemWebView.getSettings().getMixedContentMode());
        assertTrue(page.getJavascriptInterface("") instanceof JsBridge);
        assertTrue(page.getWebChromeClient() instanceof ChromeClient);
        SystemBrowserWebClient client = (SystemBrowserWebClient) page.getWebViewClient();
        // Type 0 marks the home page; an intent url gives type 1, as the next test shows.
        assertEquals(0, client.type);
        assertSame(activity, client.target);
    }

    @Test
    public void startsOnTheIntentsUrlAsABrowserPage() {
        String url = "https://example.org/news";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        ShadowWebView page = shadowOf(activity.systemWebView);
        assertEquals(url, page.getLastLoadedUrl());
        SystemBrowserWebClient client = (SystemBrowserWebClient) page.getWebViewClient();
        assertEquals(1, client.type);
        // An intent url skips the splash.
        assertEquals(View.GONE, activity.findViewById(webapp.res.R.id.splash).getVisibility());
        client.onPageStarted(activity.systemWebView, url, null);
        assertEquals(url, activity.titleView.getText().toString());
        // Cleared so the next check proves onPageFinished sets the title itself.
        activity.titleView.setText("");
        // Two history entries make going back possible, which must enable the back button.
        page.pushEntryToHistory(url);
        page.pushEntryToHistory(url + "/more");
        client.onPageFinished(activity.systemWebView, url);
        assertEquals(activity.systemWebView.getTitle(), activity.titleView.getText().toString());
        assertTrue(activity.findViewById(webapp.res.R.id.back_button).isEnabled());
    }
}
