package app.shell.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import config.AppConfig;

// The start: runs BrowserActivity under Robolectric on -Durl=... (-Dx5=true for the X5 engine), lets the page
// view report the page's start and end as the engine would, and prints what the screen then shows.
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        // Boolean.getBoolean reads a system property, so leaving out -Dx5 runs the system engine.
        AppConfig.x5 = Boolean.getBoolean("x5");
        String url = System.getProperty("url", "");
        // Without a url the intent carries no data.
        Intent intent = new Intent(Intent.ACTION_VIEW, url.isEmpty() ? null : Uri.parse(url));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView view = AppConfig.x5 ? activity.x5WebView : activity.systemWebView;
        ShadowWebView page = shadowOf(view);
        String loaded = page.getLastLoadedUrl();
        // Robolectric loads nothing, so the engine's callbacks are fired by hand: start, full
        // progress, then finish.
        page.getWebViewClient().onPageStarted(view, loaded, null);
        page.getWebChromeClient().onProgressChanged(view, 100);
        page.getWebViewClient().onPageFinished(view, loaded);
        // Runs posted main-thread work before the title bar is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("engine:     " + (AppConfig.x5 ? "X5 (stand-in)" : "system WebView"));
        System.out.println("page view:  " + loaded);
        System.out.println("title bar:  " + activity.titleView.getText());
    }
}
