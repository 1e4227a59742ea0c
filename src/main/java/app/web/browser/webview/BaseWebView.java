package app.web.browser.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

// The base of the app's X5 page view.
public class BaseWebView extends WebView {
    /**
     * The Context and AttributeSet constructor is the one layout inflation calls.
     */
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
