package app.webview;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Calendar;
import java.util.Locale;

import app.web.WebViewController;
import app.shell.ui.StringCodec;
import app.shell.ui.BrowserActivity;

import util.StatusBarUtil;

import config.AppConfig;

/**
 * A client for the X5 WebView with the same rules as the system client. The target must match the
 * mode, or the casts throw ClassCastException.
 */
public final class X5BrowserWebClient extends WebViewClient {
    // 0: target is a BrowserActivity, otherwise a WebViewController
    public final int mode;
    public final Object target;

    public X5BrowserWebClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        marker();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        marker();
        switch (mode) {
            case 0: {
                BrowserActivity activity = (BrowserActivity) target;
                if (BrowserActivity.isWebLink(activity, url.toLowerCase())) {
                    String excs = AppConfig.inAppUrlPatterns;
                    marker();
                    trace("", "");
                    // With an empty pattern list every web link loads in the app. Otherwise only
                    // URLs containing a listed keyword, ignoring case, load there, and the rest go
                    // to the browser app. An empty entry such as the one in "a,,b" matches every
                    // URL.
                    if (!excs.equals("")) { boolean contain = false; for (String exc : excs.split(",")) { if (url.toLowerCase().contains(exc.toLowerCase())) { contain = true; break; } } if (!contain) {{ BrowserActivity.openInBrowserApp(activity.context, url); return true; }} else { return false; } } else return false;
                }
                // Links that are not web links go to an external intent and count as handled.
                BrowserActivity.openExternalIntent(activity, url);

                return true;
            }
            default: {
                WebViewController controller = (WebViewController) target;
                loadInWebView:
                {
                    String URL = url;
                    Uri pathUri;
                    boolean isAppScheme;
                    try {
                        marker();
                        trace("ZsecxJPun4jHlMSLWXNlY3hJZkR1bWJFZzJoMGRIRER1bWJFZzhPODdwK0l4SWM97p+Ix5TEi2PDvMSV",
                                "ZsecxJPun4jHlMSLWXNlY3hJZkR1bWJFZzJoMGRIRER1bWJFZzhPODdwK0l4SWM97p+Ix5TEi2PDvMSV");
                        // The first two decoded prefixes and "ftp" load inside the WebView without
                        // further checks.
                        if (URL.startsWith(StringCodec.decodeEscaped(decodeScript("")))) {
                            break loadInWebView;
                        }
                        marker();
                        if (URL.startsWith(StringCodec.decodeEscaped(decodeScript("")))) {
                            break loadInWebView;
                        }
                        marker();
                        if (URL.startsWith("ftp")) {
                            break loadInWebView;
                        }
                        pathUri = Uri.parse(URL);
                        // A URL with no scheme loads inside the WebView.
                        if (TextUtils.isEmpty(pathUri.getScheme())) {
                            break loadInWebView;
                        }
                        marker();
                        isAppScheme = URL.startsWith(StringCodec.decodeEscaped(decodeScript("")));
                    } catch (Exception e) {
                        // An exception while parsing or decoding also falls back to loading inside
                        // the WebView.
                        break loadInWebView;
                    }
                    marker();
                    trace("7p+Ix5TEhe6fiMeUxIt3N3JIbE1TTnc3cG14SU4zZEd4dloybHViWEZ4T2k4dnc3cG14SVBIbHNPNXhJMD3un4jHlMSLZGXEhw==",
                            "7p+Ix5TEhe6fiMeUxIt3N3JIbE1TTnc3cG14SU4zZEd4dloybHViWEZ4T2k4dnc3cG14SVBIbHNPNXhJMD3un4jHlMSLZGXEhw==");
                    // This prefix is decoded once and is the only one in the chain compared
                    // without decoding.
                    String appPrefix = StringCodec.decodeEscaped(decodeScript(""));
                    try {
                        // A URL starting with the app prefix skips the chain and goes straight to
                        // the intent.
                        if (!isAppScheme) {
                            marker();
                            trace("ZGbEh+6fiMeUxIt4NWhqeEkvRHVtYkVnM050Y3pyRHVtYkVnOGVZeGF2RWp3PT3un4jHlMSLx5RixIk=",
                                    "ZGbEh+6fiMeUxIt4NWhqeEkvRHVtYkVnM050Y3pyRHVtYkVnOGVZeGF2RWp3PT3un4jHlMSLx5RixIk=");
                            if (!URL.startsWith(StringCodec.decodeEscaped(decodeScript("")))) {
                                marker();
                                if (!URL.startsWith("dc:")) {
                                    marker();
                                    trace("x5TDvMSJ7p+Ix5TEizdwK0lZOFNSdzdwbXhJTjNkR0ZwT3NPNlpzU0R3N25Ibk1TUu6fiMeUxItm7p+IxIs=",
                                            "x5TDvMSJ7p+Ix5TEizdwK0lZOFNSdzdwbXhJTjNkR0ZwT3NPNlpzU0R3N25Ibk1TUu6fiMeUxItm7p+IxIs=");
                                    if (!URL.startsWith(StringCodec.decodeEscaped(decodeScript("")))) {
                                        marker();
                                        if (!URL.startsWith(StringCodec.decodeEscaped(decodeScript("")))) {
                                            marker();
                                            if (!URL.startsWith(StringCodec.decodeEscaped(decodeScript("")))) {
                                                marker();
                                                if (!URL.startsWith(StringCodec.decodeEscaped(decodeScript("")))) {
                                                    marker();
                                                    trace("x5RhxJHun4jHlMSLeDViSG1zU0Z3N3BteElOdGNYRmhjR2s2THkvRHVtYkVnOGVVeDV6RWhRPT3un4jHlMSL7p+IZMST",
                                                            "x5RhxJHun4jHlMSLeDViSG1zU0Z3N3BteElOdGNYRmhjR2s2THkvRHVtYkVnOGVVeDV6RWhRPT3un4jHlMSL7p+IZMST");
                                                    if (!URL.startsWith(StringCodec.decodeEscaped(decodeScript("")))
                                                            && !URL.startsWith(appPrefix)) {
                                                        marker();
                                                        if (!URL.startsWith(StringCodec.decodeEscaped(decodeScript("")))) {
                                                            // no known prefix: swallow the navigation
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        marker();
                        // The parsed URL is the intent's data. If no activity accepts it,
                        // startActivity throws and the catch lets the WebView load the URL.
                        Intent selfIntent = new Intent(StringCodec.decodeEscaped(decodeScript("")), pathUri);
                        controller.context.startActivity(selfIntent);
                        return true;
                    } catch (Exception e) {
                        // no handler for the intent: let the WebView load the URL
                    }
                }
                // The bar is reset to 0 and shown for the new load, and onPageFinished hides it
                // again.
                controller.progress = 0;
                ProgressBar progressBar = controller.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                controller.animateProgress(0, 95, 400);
                return false;
            }
        }
    }
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        marker();
        switch (mode) {
            case 1: {
                // Mode 1 routes the request through the string form, so both forms share one set
                // of rules.
                String pathUrl = request.getUrl().toString();
                return shouldOverrideUrlLoading(view, pathUrl);
            }
            default:{

                return super.shouldOverrideUrlLoading(view,request);
            }
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        marker();
        switch (mode) {
            case 1: {
                WebViewController controller = (WebViewController) target;
                // Mode 1 shows the URL as the title while loading and does not call the default
                // handler.
                if (controller.activity != null)
                    controller.activity.updateTitle(url);
                break;
            }
            default:{

                super.onPageStarted(view, url, favicon);
                break;
            }
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        marker();
        switch (mode) {
            case 1: {
                super.onReceivedError(view, errorCode, description, failingUrl);
                break;
            }
            default:{

                super.onReceivedError(view, errorCode, description, failingUrl);
                break;
            }
        }
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        marker();
        switch (mode) {
            case 1: {
                super.onLoadResource(view, url);
                break;
            }
            default:{

                super.onLoadResource(view, url);
                break;
            }
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        marker();
        switch (mode) {
            case 0: {
                super.onPageFinished(view, url);
                BrowserActivity main = (BrowserActivity) target;
                trace("", "");

                // no configured color: take it from the top of the rendered page
                if ("".equals(AppConfig.statusBarColor)) {
                    // The drawing cache can be null. In that case the status bar colour is left
                    // unchanged.
                    Bitmap cap = view.getDrawingCache();
                    if (cap != null) {
                        // One pixel is sampled, 100 in from the left and 3 down, as the colour of
                        // the page's top edge.
                        int rgb = cap.getPixel(100, 3);
                        StatusBarUtil.setStatusBarColor(main, rgb);
                    }
                }
                // The splash handler gets message 0 five seconds after every finished page.
                main.splashHandler.sendEmptyMessageDelayed(0, 5000L);

                // Build.VERSION.SDK is the API level as text, so "33" parses to 33.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    main.updateNavButtons();
                }
                // The custom script runs first, then the injected script unless injection is
                // disabled, and last the combined script.
                if (!"".equals(AppConfig.customScript)) main.x5WebView.evaluateJavascript(AppConfig.customScript, null);
                if (!AppConfig.injectionDisabled) {
                    trace("x5ZlxIvun4jHlMSLWW1QRWs4TzZac1NEZDJsdVpHOTNMbUZrWkVWMlpXNTBUR2x6ZEdWdVpYSW9YQ2RqYjI1MFpYaDBiV1Z1ZFZ3bkxDQm1kVzVqZEdsdmJpaGxLWHNnWEc0Z0lDQWdaUzV3Y21WMlpXNTBSR1ZtWVhWc2RDZ3BPeUJjYm4wcE84TzZac1NEWldYRWt3PT3un4jHlMSLw7nun4jEjQ==",
                            "x5ZlxIvun4jHlMSLWW1QRWs4TzZac1NEZDJsdVpHOTNMbUZrWkVWMlpXNTBUR2x6ZEdWdVpYSW9YQ2RqYjI1MFpYaDBiV1Z1ZFZ3bkxDQm1kVzVqZEdsdmJpaGxLWHNnWEc0Z0lDQWdaUzV3Y21WMlpXNTBSR1ZtWVhWc2RDZ3BPeUJjYm4wcE84TzZac1NEWldYRWt3PT3un4jHlMSLw7nun4jEjQ==");
                    main.x5WebView.evaluateJavascript(StringCodec.decodeEscaped(decodeScript("")), null);
                }
                trace("YWPEje6fiMeUxIt4NWJEdk1TVnc3cG14SU4yWVhJZ2RtbGtaVzl6UFdSdlkzVnRaVzUwTG1kbGRFVnNaVzFsYm5SelFubFVZV2RPWVcxbEtGd25kbWxrWlc5Y0p5azdYRzVtYjNJb2FUMHdPMms4ZG1sa1pXOXpMbXhsYm1kMGFEdHBLeXNwWEc1N1hHNTJhV1JsYjNOYmFWMHVZV1JrUlhabGJuUk1hWE4wWlc1bGNpaGNKM2RsWW10cGRHWjFiR3h6WTNKbFpXNWphR0Z1WjJWY0p5d2dablZ1WTNScGIyNG9aU2tnZTF4dXc3cG14SVBIbHNlY3hJRT3un4jHlMSLx5jDusSP",
                        "YWPEje6fiMeUxIt4NWJEdk1TVnc3cG14SU4yWVhJZ2RtbGtaVzl6UFdSdlkzVnRaVzUwTG1kbGRFVnNaVzFsYm5SelFubFVZV2RPWVcxbEtGd25kbWxrWlc5Y0p5azdYRzVtYjNJb2FUMHdPMms4ZG1sa1pXOXpMbXhsYm1kMGFEdHBLeXNwWEc1N1hHNTJhV1JsYjNOYmFWMHVZV1JrUlhabGJuUk1hWE4wWlc1bGNpaGNKM2RsWW10cGRHWjFiR3h6WTNKbFpXNWphR0Z1WjJWY0p5d2dablZ1WTNScGIyNG9aU2tnZTF4dXc3cG14SVBIbHNlY3hJRT3un4jHlMSLx5jDusSP");
                String script = StringCodec.decodeEscaped(decodeScript(""));

                if (AppConfig.extraScriptEnabled) {
                    trace("ZWTEj+6fiMeUxItabWJFZzhPNlpzU0RJQ0FnSUNBZ0lDQnNiMk5oZEdsdmJpNW9jbVZtUFdWMlpXNTBMbk55WTBWc1pXMWxiblF1WTNWeWNtVnVkRk55WXp0Y2JzTzZac1NEeDVUSGxNU0Tun4jHlMSLx5bDvMSR",
                            "ZWTEj+6fiMeUxItabWJFZzhPNlpzU0RJQ0FnSUNBZ0lDQnNiMk5oZEdsdmJpNW9jbVZtUFdWMlpXNTBMbk55WTBWc1pXMWxiblF1WTNWeWNtVnVkRk55WXp0Y2JzTzZac1NEeDVUSGxNU0Tun4jHlMSLx5bDvMSR");
                    // The extra part is added only when enabled, placed between the base and the
                    // tail.
                    script += StringCodec.decodeEscaped(decodeScript(  ""  ));
                }

                trace("ZsO5xJHun4jHlMSLeDV4aXhJWER1bWJFZ3lBZ0lDQWdJQ0FnZDJsdVpHOTNMbXBoZG1GZmIySnFMbWRsZEZOdmRYSmpaU2hsZG1WdWRDNXpjbU5GYkdWdFpXNTBMblpwWkdWdlYybGtkR2c4UFdWMlpXNTBMbk55WTBWc1pXMWxiblF1ZG1sa1pXOUlaV2xuYUhRcE8zMHBPMXh1ZmNPNlpzU0R4NXJ1bjRqRWhRPT3un4jHlMSLZO6fiMST",
                        "ZsO5xJHun4jHlMSLeDV4aXhJWER1bWJFZ3lBZ0lDQWdJQ0FnZDJsdVpHOTNMbXBoZG1GZmIySnFMbWRsZEZOdmRYSmpaU2hsZG1WdWRDNXpjbU5GYkdWdFpXNTBMblpwWkdWdlYybGtkR2c4UFdWMlpXNTBMbk55WTBWc1pXMWxiblF1ZG1sa1pXOUlaV2xuYUhRcE8zMHBPMXh1ZmNPNlpzU0R4NXJ1bjRqRWhRPT3un4jHlMSLZO6fiMST");
                script += StringCodec.decodeEscaped(decodeScript(""));

                // The base, the optional extra and the tail all run in a single call.
                main.x5WebView.evaluateJavascript(script, null);
                break;
            }
            default:{
                WebViewController controller = (WebViewController) target;
                // Other modes hide the progress bar and reveal the view when loading ends.
                controller.progressBar.setVisibility(View.GONE);
                controller.webView.setVisibility(View.VISIBLE);
                if (controller.activity != null)
                    controller.activity.updateTitle(view.getTitle());
                super.onPageFinished(view, url);
                break;
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        marker();
        switch (mode) {
            case 1: {
                // Mode 1 cancels every certificate error, so such pages never load.
                sslErrorHandler.cancel();
                break;
            }
            default:{

                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                break;
            }
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        marker();
        switch (mode) {
            case 1: {
                // Null means no substitute response, and the WebView fetches the resource itself.
                return null;
            }
            default:{

                return super.shouldInterceptRequest(webView, url);
            }
        }
    }

    public static void trace(String ciphertext, String plaintext) {
    }

    public static String marker() {
        return "t6sr409fd9ah44axay77m59f7fru";
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes \' and \n, dropping \r;
    // returns the input unchanged if it cannot be decoded
    public static String decodeScript(String encoded) {
        String str;
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
            Calendar.getInstance();
            String decoded = new String(data);
            marker();
            SystemClock.elapsedRealtime();
            // This class uses its own separator. If it is missing, element 1 does not exist and
            // the catch returns the input unchanged.
            String[] subdata = decoded.split("\ue7c8\u01d4\u010b");
            Resources.getSystem();
            str = subdata[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        Locale.getDefault();
        marker();
        trace("\\'", "\\'");
        marker();
        Parcel.obtain();
        // The unescaping runs in order: \' becomes a quote, \n becomes a line break, and \r is
        // removed.
        str = str.replace("\\'", "'");
        SystemClock.uptimeMillis();
        marker();
        trace("\\n", "\\n");
        marker();
        Parcel.obtain();
        str = str.replace("\\n", "\n");
        Locale.getDefault();
        marker();
        trace("\\r", "\\r");
        marker();
        trace("", "");
        str = str.replace("\\r", "");
        marker();
        return str;
    }
}
