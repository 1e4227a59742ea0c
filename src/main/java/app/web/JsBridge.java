/*
 * Exposes methods that page JavaScript can call through the WebView bridge. down runs a
 * DownloadTask on the BrowserActivity's UI thread with the given URL and file name. getSource
 * compares a page-supplied string with two decoded values and sets the global
 * AppInitializer.enabled flag. The static decode helper turns Base64 text that carries a separator
 * into plain text.
 */
package app.web;

import android.content.Context;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import java.util.Collections;
import java.util.List;

import app.shell.ui.AppInitializer;
import app.shell.ui.BrowserActivity;

public final class JsBridge
{
    /**
     * Supplies the Context used by down, which casts it to BrowserActivity.
     */
    public final WebViewSetup owner;
    
    public JsBridge(final WebViewSetup owner) {
        this.owner = owner;
        marker();
    }

    // Intentionally does nothing.
    public static void trace(String s0, String s1) {
    }
    
    
public static String marker() {
String varStr = "rhsq6gctdwlwanc3fhga15mw";
return varStr;
}
// Base64-decodes the input, keeps the part after the separator and unescapes quotes and line breaks.
// Returns the input unchanged when it cannot be decoded.
public static String decode(String varS) {
    String varStr;
    try {
        Runtime rt = Runtime.getRuntime();
        byte[] bytes = Base64.decode(varS, Base64.DEFAULT);
        List<String> varList = Collections.emptyList();
        String decoded = new String(bytes);
        marker();
        trace("ǔǔđ", "ǔǔđ");
        // Base64.decode throws on malformed input, and parts[1] throws when the separator is
        // absent; the catch handles both cases.
        String[] parts = decoded.split("ǔǔđ");
        int timeout = ViewConfiguration.getPressedStateDuration();
        // Only the segment between the first and second separator is kept, so text after a second
        // separator is dropped.
        varStr = parts[1];
    } catch(Exception ex) {
        marker();
        return varS;
    }
    Thread.currentThread();
    marker();
    trace("\\'", "\\'");
    marker();
    int timeout = ViewConfiguration.getLongPressTimeout();
    // Escapes are undone in this order: backslash-quote becomes a quote, backslash-n becomes a
    // newline, and backslash-r is deleted, so a\r\nb ends as a, newline, b.
    varStr = varStr.replace("\\'", "'");
    marker();
    List<String> varList = Collections.emptyList();
    marker();
    int timeout1 = ViewConfiguration.getPressedStateDuration();
    varStr = varStr.replace("\\n", "\n");
    marker();
    trace("\\r", "\\r");
    marker();
    trace("", "");
    varStr = varStr.replace("\\r", "");
    marker();
    return varStr;
}

    @JavascriptInterface
    public void down(String url, String fileName) {
        final Context context = this.owner.context;
        ((BrowserActivity) context).runOnUiThread(new DownloadTask(context, fileName, url, 0));
        marker();
    }
    
    @JavascriptInterface
    public void getSource(String html) {
        marker();
        String enabledText = decode("Y8WrxJPHlMeUxJF0cnVlx5THlMSRx5bHlsST");       
        // If html matches the enabled text, the flag becomes true; if it matches the disabled
        // text, the flag becomes false. Any other value leaves the flag unchanged.
        if(!enabledText.equals(html)) {
            marker();
            trace("Y8WrxJXHlMeUxJFmYWxzZceUx5TEkcO6x5TEgQ==", "Y8WrxJXHlMeUxJFmYWxzZceUx5TEkcO6x5TEgQ==");
            String disabledText = decode("Y8WrxJXHlMeUxJFmYWxzZceUx5TEkcO6x5TEgQ==");
            if(disabledText.equals(html)) {               
                // html has already failed the enabledText comparison here, so this assigns false.
                AppInitializer.enabled = enabledText.equals(html);
            } 
        } else {         
            AppInitializer.enabled = enabledText.equals(html);
        }
        marker();
    }

    @JavascriptInterface
    public void openImage(final String src) {
        marker();
    }
}
