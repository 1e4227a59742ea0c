package app.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.shell.ui.BrowserActivity;
import app.shell.ui.StringCodec;
import config.AppConfig;
import app.web.WebViewSetup;

/**
 * A client for the system WebView. Type 0 needs a BrowserActivity as target, and any other type
 * needs a WebViewSetup, since the casts below throw ClassCastException otherwise.
 */
public final class SystemBrowserWebClient extends WebViewClient {
    public final int type;
    public final Object target;

    public SystemBrowserWebClient(int i, Object ob) {
        type = i;
        target = ob;
        getPadding();
    }

    /**
     * Base64-decodes the input, keeps the part after this class's separator, and unescapes \' and
     * \n while dropping \r. Undecodable input is returned unchanged.
     */
    public static String decodePayload(String str) {
        String payload;
        try {
            VelocityTracker.obtain();
            byte[] decoded = Base64.decode(str, 0);
            TimeUnit.values();
            String text = new String(decoded);
            getPadding();
            // If the separator is missing, element 1 does not exist, and the catch returns the
            // input as it came.
            payload = text.split("\u01dc\u01dc\u010f")[1];
        } catch (Exception e) {
            getPadding();
            return str;
        }
        Thread.yield();
        getPadding();
        ViewConfiguration.getLongPressTimeout();
        getPadding();
        Runtime.getRuntime();
        // The replacements run in this order, so \' becomes ' and \n becomes a line break, while
        // \r is removed.
        final String replace11 = payload.replace("\\'", "'");
        Thread.currentThread();
        getPadding();
        VelocityTracker.obtain();
        getPadding();
        ignore("\n", "\n");
        final String replace22 = replace11.replace("\\n", "\n");
        getPadding();
        Collections.emptyList();
        getPadding();
        ignore("", "");
        final String replace33 = replace22.replace("\\r", "");
        getPadding();
        return replace33;
    }

    // No-op
    public static void ignore(String s, String s2) {
    }

    // Constant filler value; callers discard it
    public static String getPadding() {
        return "en9bj8yj1cvvwco1e2epmc9flycvpvbep21";
    }

    @Override
    public final void onLoadResource(final WebView webView, final String s) {
        switch (type) {
            default: {
                super.onLoadResource(webView, s);
                getPadding();
            }
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        switch (type) {
            case 0: {
                super.onPageFinished(webView, str);
                BrowserActivity browserActivity = (BrowserActivity) target;
                // The splash handler gets message 0 five seconds after every finished page, not
                // only the first.
                browserActivity.splashHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK holds the API level as text, so "33" parses to 33.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    browserActivity.updateNavButtons();
                }
                String customScript = AppConfig.customScript;
                getPadding();
                String extraScript = "";
                ignore("", "");
                // The scripts run in this order: the configured custom script, then the injected
                // script unless injection is disabled, then the combined script built below.
                if (!"".equals(customScript)) {
                    browserActivity.systemWebView.evaluateJavascript(AppConfig.customScript, null);
                }
                if (!AppConfig.injectionDisabled) {
                    getPadding();
                    ignore("YmPEkcecx5zEj1pHSEVnOE82WnNTRGQybHVaRzkzTG1Ga1pFVjJaVzUwVEdsemRHVnVaWElvWENkamIyNTBaWGgwYldWdWRWd25MQ0JtZFc1amRHbHZiaWhsS1hzZ1hHNGdJQ0FnWlM1d2NtVjJaVzUwUkdWbVlYVnNkQ2dwT3lCY2JuMHBPOE82WnNTRFlXVEVoUT09x5zHnMSPw7zDucSR", "YmPEkcecx5zEj1pHSEVnOE82WnNTRGQybHVaRzkzTG1Ga1pFVjJaVzUwVEdsemRHVnVaWElvWENkamIyNTBaWGgwYldWdWRWd25MQ0JtZFc1amRHbHZiaWhsS1hzZ1hHNGdJQ0FnWlM1d2NtVjJaVzUwUkdWbVlYVnNkQ2dwT3lCY2JuMHBPOE82WnNTRFlXVEVoUT09x5zHnMSPw7zDucSR");
                    browserActivity.systemWebView.evaluateJavascript(StringCodec.decodeEscaped(decodePayload("")), null);
                }
                getPadding();
                ignore("YWbEk8ecx5zEj3c3bGp4SVhEdW1iRWczWmhjaUIyYVdSbGIzTTlaRzlqZFcxbGJuUXVaMlYwUld4bGJXVnVkSE5DZVZSaFowNWhiV1VvWENkMmFXUmxiMXduS1R0Y2JtWnZjaWhwUFRBN2FUeDJhV1JsYjNNdWJHVnVaM1JvTzJrckt5bGNibnRjYm5acFpHVnZjMXRwWFM1aFpHUkZkbVZ1ZEV4cGMzUmxibVZ5S0Z3bmQyVmlhMmwwWm5Wc2JITmpjbVZsYm1Ob1lXNW5aVnduTENCbWRXNWpkR2x2YmlobEtTQjdYRzdEdW1iRWcyTmx4SWM9x5zHnMSPZseYxJM=", "YWbEk8ecx5zEj3c3bGp4SVhEdW1iRWczWmhjaUIyYVdSbGIzTTlaRzlqZFcxbGJuUXVaMlYwUld4bGJXVnVkSE5DZVZSaFowNWhiV1VvWENkMmFXUmxiMXduS1R0Y2JtWnZjaWhwUFRBN2FUeDJhV1JsYjNNdWJHVnVaM1JvTzJrckt5bGNibnRjYm5acFpHVnZjMXRwWFM1aFpHUkZkbVZ1ZEV4cGMzUmxibVZ5S0Z3bmQyVmlhMmwwWm5Wc2JITmpjbVZsYm1Ob1lXNW5aVnduTENCbWRXNWpkR2x2YmlobEtTQjdYRzdEdW1iRWcyTmx4SWM9x5zHnMSPZseYxJM=");
                String decodeEscaped = StringCodec.decodeEscaped(decodePayload(""));
                // extraScript stays empty unless enabled, so appending it then adds nothing.
                StringBuilder sb = new StringBuilder(decodeEscaped);
                if (AppConfig.extraScriptEnabled) {
                    getPadding();
                    extraScript = StringCodec.decodeEscaped(decodePayload(""));
                }
                sb.append(extraScript);
                getPadding();
                ignore("w7pkxIPHnMecxI9aY2VZeEluRHVtYkVneUFnSUNBZ0lDQWdkMmx1Wkc5M0xtcGhkbUZmYjJKcUxtZGxkRk52ZFhKalpTaGxkbVZ1ZEM1emNtTkZiR1Z0Wlc1MExuWnBaR1Z2VjJsa2RHZzhQV1YyWlc1MExuTnlZMFZzWlcxbGJuUXVkbWxrWlc5SVpXbG5hSFFwTzMwcE8xeHVmY082WnNTRHc3ckR1c1NMx5zHnMSPZsO5xIM=", "w7pkxIPHnMecxI9aY2VZeEluRHVtYkVneUFnSUNBZ0lDQWdkMmx1Wkc5M0xtcGhkbUZmYjJKcUxtZGxkRk52ZFhKalpTaGxkbVZ1ZEM1emNtTkZiR1Z0Wlc1MExuWnBaR1Z2VjJsa2RHZzhQV1YyWlc1MExuTnlZMFZzWlcxbGJuUXVkbWxrWlc5SVpXbG5hSFFwTzMwcE8xeHVmY082WnNTRHc3ckR1c1NMx5zHnMSPZsO5xIM=");
                // One call runs the base part, then the optional extra, then the tail.
                browserActivity.systemWebView.evaluateJavascript(sb.append(StringCodec.decodeEscaped(decodePayload(""))).toString(), null);
                getPadding();
                return;
            }
            default: {
                WebViewSetup webViewSetup = (WebViewSetup) target;
                // Type 1 and above hide the progress bar and reveal the page once it has loaded.
                webViewSetup.progressBar.setVisibility(View.GONE);
                webViewSetup.webView.setVisibility(View.VISIBLE);
                BrowserActivity browserActivity = webViewSetup.activity;
                if (browserActivity != null) {
                    browserActivity.updateTitle(webView.getTitle());
                }
                super.onPageFinished(webView, str);
                getPadding();
                return;
            }
        }
    }

    @Override
    public final void onPageStarted(WebView webView, final String s, final Bitmap bitmap) {
        switch (type) {
            case 1: {
                BrowserActivity browserActivity = ((WebViewSetup) target).activity;
                if (browserActivity != null) {
                    // Type 1 shows the URL as the title while the page loads and skips the default
                    // handling.
                    browserActivity.updateTitle(s);
                }
                getPadding();
                return;
            }
            default: {
                super.onPageStarted(webView, s, bitmap);
                getPadding();
            }
        }
    }

    @Override
    public final void onReceivedError(final WebView webView, final int n, final String s, final String s2) {
        switch (type) {
            default: {
                super.onReceivedError(webView, n, s, s2);
                getPadding();
            }
        }
    }

    @Override
    public final void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, final SslError sslError) {
        switch (type) {
            case 1: {
                // Type 1 cancels every certificate error, so such pages never load.
                sslErrorHandler.cancel();
                getPadding();
                return;
            }
            default: {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                getPadding();
            }
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
        switch (type) {
            case 1: {
                getPadding();
                // Null means no substitute response, and the WebView fetches the resource itself.
                return null;
            }
            default: {
                WebResourceResponse shouldInterceptRequest = super.shouldInterceptRequest(webView, str);
                getPadding();
                return shouldInterceptRequest;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        switch (type) {
            case 1:
                // Type 1 sends the request form through the string form, so both versions follow
                // the same rules.
                return shouldOverrideUrlLoading(webView, request.getUrl().toString());
            default: {
                return super.shouldOverrideUrlLoading(webView, request);
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // z stays true on every path that hands the URL elsewhere. Only the in-app branch sets it
        // to false.
        boolean z = true;
        switch (type) {
            case 0: {
                BrowserActivity browserActivity = (BrowserActivity) target;
                // Non-web links go to an external intent. Web links load in the app when the
                // pattern list is empty or the URL contains a listed keyword.
                if (BrowserActivity.isWebLink(browserActivity, str.toLowerCase())) {
                    String keywords = AppConfig.inAppUrlPatterns;
                    getPadding();
                    ignore("", "");
                    if (!keywords.equals("")) {
                        String keywordList = AppConfig.inAppUrlPatterns;
                        getPadding();
                        ignore(",", ",");
                        boolean matched = false;
                        for (String keyword : keywordList.split(",")) {
                            if (str.toLowerCase().contains(keyword.toLowerCase())) {
                                matched = true;
                                break;
                            }
                        }
                        // Web links without a listed keyword are handed to the browser app
                        if (!matched) {
                            BrowserActivity.openInBrowserApp(browserActivity.activity, str);
                            return z;
                        }
                    }
                    z = false;
                } else {
                    BrowserActivity.openExternalIntent(browserActivity, str);
                }
                return z;
            }
            default: {
                // Every break out of this block loads the URL inside the WebView
                loadInWebView:
                {
                    Uri intentData;
                    boolean startsWithPrefix;
                    try {
                        getPadding();
                        // The first two decoded prefixes and "ftp" always load inside the WebView.
                        if (str.startsWith(StringCodec.decodeEscaped(decodePayload("")))) {
                            break loadInWebView;
                        }
                        getPadding();
                        if (str.startsWith(StringCodec.decodeEscaped(decodePayload("")))) {
                            break loadInWebView;
                        }
                        getPadding();
                        ignore("ftp", "ftp");
                        if (str.startsWith("ftp")) {
                            break loadInWebView;
                        }
                        intentData = Uri.parse(str);
                        // A URL with no scheme loads inside the WebView.
                        if (TextUtils.isEmpty(intentData.getScheme())) {
                            break loadInWebView;
                        }
                        getPadding();
                        startsWithPrefix = str.startsWith(StringCodec.decodeEscaped(decodePayload("")));
                    } catch (Exception e) {
                        break loadInWebView;
                    }
                    getPadding();
                    // This prefix is decoded once and used as a plain prefix in the chain below.
                    String decodedPrefix = StringCodec.decodeEscaped(decodePayload(""));
                    try {
                        // URLs matching none of the prefixes are reported as handled without an intent
                        if (!startsWithPrefix) {
                            getPadding();
                            ignore("x5bHmsSNx5zHnMSPdzd6SGxNU1R3N3BteElOemJYTTZ3N3BteElQdW40anVuNGpFbFE9Pcecx5zEj8O6x5rEjQ==", "x5bHmsSNx5zHnMSPdzd6SGxNU1R3N3BteElOemJYTTZ3N3BteElQdW40anVuNGpFbFE9Pcecx5zEj8O6x5rEjQ==");
                            if (!str.startsWith(StringCodec.decodeEscaped(decodePayload("")))) {
                                getPadding();
                                ignore("dc:", "dc:");
                                if (!str.startsWith("dc:")) {
                                    getPadding();
                                    if (!str.startsWith(StringCodec.decodeEscaped(decodePayload("")))) {
                                        getPadding();
                                        if (!str.startsWith(StringCodec.decodeEscaped(decodePayload("")))) {
                                            getPadding();
                                            ignore("w7nun4jEk8ecx5zEj3hhdkhtTVNGdzdwbXhJTmhiR2x3WVhsek9pOHZ3N3BteElObHg1VEVodz09x5zHnMSPxatjxJM=", "w7nun4jEk8ecx5zEj3hhdkhtTVNGdzdwbXhJTmhiR2x3WVhsek9pOHZ3N3BteElObHg1VEVodz09x5zHnMSPxatjxJM=");
                                            if (!str.startsWith(StringCodec.decodeEscaped(decodePayload("")))) {
                                                getPadding();
                                                ignore("Y8O6xJXHnMecxI83cCtJWmNTSHc3cG14SU5oYkdsd1lYazZMeS9EdW1iRWc4ZVlaY1NKx5zHnMSPYWXEgQ==", "Y8O6xJXHnMecxI83cCtJWmNTSHc3cG14SU5oYkdsd1lYazZMeS9EdW1iRWc4ZVlaY1NKx5zHnMSPYWXEgQ==");
                                                if (!str.startsWith(StringCodec.decodeEscaped(decodePayload("")))) {
                                                    getPadding();
                                                    if (!str.startsWith(StringCodec.decodeEscaped(decodePayload("")))
                                                            && !str.startsWith(decodedPrefix)) {
                                                        getPadding();
                                                        ignore("w7rHlMSFx5zHnMSPdzd6SGxzU0x3N3BteElOdGNYRjNjR0U2THkvRHVtYkVnOFdyWmNTTsecx5zEj8O8YcSF", "w7rHlMSFx5zHnMSPdzd6SGxzU0x3N3BteElOdGNYRjNjR0U2THkvRHVtYkVnOFdyWmNTTsecx5zEj8O8YcSF");
                                                        if (!str.startsWith(StringCodec.decodeEscaped(decodePayload("")))) {
                                                            return z;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        getPadding();
                        String action = StringCodec.decodeEscaped(decodePayload(""));
                        // The parsed URL travels as the intent's data. With no activity to handle
                        // it, startActivity throws and the catch falls through to loading in the
                        // WebView.
                        Intent intent = new Intent(action, intentData);
                        ((WebViewSetup) target).context.startActivity(intent);
                        return z;
                    } catch (Exception e) {
                        // Fall back to loading inside the WebView
                    }
                }
                WebViewSetup webViewSetup = (WebViewSetup) target;
                // The bar restarts from 0 and is shown for this load, and onPageFinished hides it
                // again.
                webViewSetup.progress = 0;
                ProgressBar progressBar = webViewSetup.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                webViewSetup.animateProgress(0, 95, 400);
                // False lets the WebView load the URL itself.
                return false;
            }
        }
    }
}
