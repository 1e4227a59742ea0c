package app.web;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

import app.shell.ui.BrowserActivity;
import app.web.browser.widget.ScrollAwareWebView;
import app.webview.X5BrowserWebClient;
import config.AppConfig;

// The X5 engine's twin of WebViewSetup.
public final class WebViewController {
    public final BrowserActivity activity;
    public final Context context;
    public final ScrollAwareWebView webView;
    public final ProgressBar progressBar;
    public int progress;
    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View fullscreenContainer;
    public ValueAnimator progressAnimator;

    public WebViewController(BrowserActivity activity, ScrollAwareWebView webView, ProgressBar progressBar, BrowserActivity context) {
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // An empty setting keeps the engine's own user agent.
        if (!"".equals(AppConfig.userAgent)) {
            settings.setUserAgentString(AppConfig.userAgent);
        }
        // LOAD_NO_CACHE fetches every resource from the network.
        settings.setCacheMode(AppConfig.cacheEnabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        progressBar.setMax(100);
        // BrowserActivity may replace this client after construction, so the order of those calls
        // matters.
        webView.setWebViewClient(new X5BrowserWebClient(1, this));
        webView.setWebChromeClient(new X5ChromeClient(this));
    }

    public final void animateProgress(int from, int to, int duration) {
        // A run still in progress is stopped, and its update listeners removed first, so it cannot
        // overwrite the new run's progress. Its end listener still fires on cancel.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        // For example, animateProgress(96, 100, 100) moves the bar from 96 to 100 in 100 ms,
        // slowing towards the end.
        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
        progressAnimator.addListener(new ProgressAnimatorListener(1, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }
}
