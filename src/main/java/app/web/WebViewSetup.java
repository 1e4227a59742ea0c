/*
 * Configures a WebPageView for the BrowserActivity. The constructor registers a JsBridge, restores
 * text zoom from shared preferences, applies JavaScript, storage, cache and layout settings,
 * styles the progress bar, and attaches a SystemBrowserWebClient and a ChromeClient, both of which
 * receive this object. The public mutable fields (settings, custom view, callback, progress,
 * animator) are left open for those clients to read and write. animateProgress drives an integer
 * ValueAnimator whose listeners also get this object. decode is a static helper for
 * separator-carrying Base64 text.
 */
package app.web;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.webview.SystemBrowserWebClient;

import java.util.Collections;
import java.util.List;

import app.shell.ui.AppInitializer;
import app.shell.ui.BrowserActivity;
import app.shell.ui.StringCodec;
import app.web.browser.widget.WebPageView;

import util.StatusBarUtil;

import config.AppConfig;

public final class WebViewSetup
{
    /**
     * Taken from the WebView in the constructor; later code reads it from this field.
     */
    public WebSettings settings;
    public final BrowserActivity activity;
    public final WebPageView webView;
    public final ProgressBar progressBar;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Stays null until the first call to animateProgress.
     */
    public ValueAnimator progressAnimator;
    public int progress;
    public final Context context;
    public View videoProgressView;
    
    public WebViewSetup(final BrowserActivity activity, final WebPageView webView, final ProgressBar progressBar, final BrowserActivity context) {
        this.progress = 0;
        // Both clients receive this object before activity, webView and the other final fields are
        // assigned below.
        final SystemBrowserWebClient webViewClient = new SystemBrowserWebClient(1, this);
        final ChromeClient chromeClient = new ChromeClient(this);
        
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        // The caller passes a BrowserActivity, which is stored here only as a Context.
        this.context = context;
        this.settings = this.webView.getSettings();
        
        final JsBridge jsBridge = new JsBridge(this);
        
        marker();
        
        String substitute = StringCodec.decodeEscaped(decode(""));
        
        // Page scripts reach the JsBridge methods under this decoded interface name.
        webView.addJavascriptInterface(jsBridge, substitute);
        
        this.settings.setBlockNetworkImage(false);
        
        // Text zoom is read from the preferences; values below 50 are reset to 100 and stored.
        final Context appContext = AppInitializer.context;
        // AppInitializer.context must be set before this constructor runs; otherwise an
        // IllegalStateException stops setup.
        if (appContext == null) {
            throw new IllegalStateException();
        }
        // The current StatusBarUtil.textZoom is the fallback when the "ts" key is missing.
        final int savedZoom = StatusBarUtil.textZoom;
        final SharedPreferences prefs = AppConfig.prefs;
        marker();
        // The preferences are opened once and cached in AppConfig.prefs, so later reads reuse the
        // same instance.
        if (prefs == null) {
            AppConfig.prefs = appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
        final SharedPreferences loadedPrefs = AppConfig.prefs;
        marker();
        trace("ts", "ts");
        // The stored value is written into StatusBarUtil.textZoom inside the condition. A stored
        // 30 becomes 100 and is saved back, while a stored 120 is kept.
        if ((StatusBarUtil.textZoom = loadedPrefs.getInt("ts", savedZoom)) < 50) {
            StatusBarUtil.textZoom = 100;
            final Context resetContext = AppInitializer.context;
            if (resetContext == null) {
                throw new IllegalStateException();
            }
            final int defaultZoom = StatusBarUtil.textZoom;
            if (AppConfig.prefs == null) {
                AppConfig.prefs = resetContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            }
            // commit writes synchronously, so the corrected zoom is persisted before setup
            // continues.
            AppConfig.prefs.edit().putInt("ts", defaultZoom).commit();
        }
                
        final int textZoom = StatusBarUtil.textZoom;
        this.settings.setTextZoom(textZoom);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);        
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        
        final String userAgent = AppConfig.userAgent;
        marker();        
       
        // An empty configured user agent leaves the WebView's default string in place.
        if (!"".equals(userAgent)) {
            settings.setUserAgentString(AppConfig.userAgent);
        }
        
        int cacheMode;
        
        // With the cache enabled, LOAD_DEFAULT follows normal HTTP caching; otherwise every load
        // bypasses the cache.
        if (AppConfig.cacheEnabled) {
            cacheMode = WebSettings.LOAD_DEFAULT;
        }
        else {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }
        settings.setCacheMode(cacheMode);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        Context ctx = webView.getContext().getApplicationContext();
        marker();
        ctx.getDir(StringCodec.decodeEscaped(decode("")), Context.MODE_MULTI_PROCESS);
        
        final Context dbContext = webView.getContext();
        marker();
        // getDir creates the directory if it does not exist, and its path becomes the WebView
        // database location.
        final String databasePath = dbContext.getDir(StringCodec.decodeEscaped(decode("")), Context.MODE_MULTI_PROCESS).getPath();
        settings.setDatabasePath(databasePath);
        // HTTPS pages will not load HTTP subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The clients are attached only after all settings are applied.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);       
       
        marker();
    }
    
    // Intentionally does nothing.
    public static void trace(String s0, String s1) {
    }
    
    
    public static String marker() {
        String varStr = "x2znerqet1ti9v1h76dilsk34t";
        return varStr;
    }    

    // Base64-decodes the input, keeps the part after the separator and unescapes quotes and line breaks.
    // Returns the input unchanged when it cannot be decoded.
    public static String decode(String varS) {
        String varStr = "";
        try {
            String decoded = new String(Base64.decode(varS, Base64.DEFAULT));
            marker(); 
            Thread.currentThread();
            // This separator differs from the one used in JsBridge and X5ChromeClient, so each
            // class's decode only splits text encoded for it. Only the segment after the first
            // separator is kept.
            String[] parts = decoded.split("üüĉ");
            List<String> varList = Collections.emptyList();
            varStr = parts[1];
           
        } catch(Exception ex) {           
            marker();            
            return varS;
        }        
        long timeMillis = SystemClock.uptimeMillis();
        marker();
        Resources res = Resources.getSystem();
        marker();
        trace("'", "'");
        // Replacements run in order: quote escapes, then backslash-n to a newline, then
        // backslash-r is removed.
        varStr = varStr.replace("\\'", "'");
        Parcel par = Parcel.obtain();
        marker();
        timeMillis = SystemClock.elapsedRealtime();
        marker();
        int timeout = ViewConfiguration.getLongPressTimeout();
        varStr = varStr.replace("\\n", "\n");
        marker();
        trace("\\r", "\\r");
        marker();
        trace("", "");
        varStr = varStr.replace("\\r", "");
        marker();       

        return varStr;
    } 
    
    public final void animateProgress(final int from, final int to, final int duration) {
        // Update listeners are removed before cancel, so the old animation stops pushing values.
        // ProgressAnimatorListener stays attached and still receives the cancel and end callbacks.
        if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }
        // For example, from 30 to 100 over 300 ms with a DecelerateInterpolator, values rise
        // quickly at first and slow as they approach 100.
        this.progressAnimator = ValueAnimator.ofInt(from, to);
        this.progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        this.progressAnimator.addListener(new ProgressAnimatorListener(0, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        marker();
    }
}
