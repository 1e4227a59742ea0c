/*
 * Handles page events from a Tencent X5 SDK WebView on behalf of a WebViewController. JavaScript
 * alert and confirm calls, and geolocation prompts, become MessageDialogs whose buttons resolve
 * the pending result or callback. Progress updates hide the progress bar and reveal the WebView,
 * and file chooser requests and titles are forwarded to the BrowserActivity. Full-screen video is
 * shown by adding the page's view to the window's decor view. onShowCustomView stores that view
 * and its callback on the controller, and onHideCustomView later removes them. decode is a static
 * helper for separator-carrying Base64 text.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.task.DeferredAction;
import app.webview.MessageDialog;

import webapp.shell.R;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.Set;

import app.shell.ui.AppInitializer;
import app.shell.ui.BrowserActivity;
import app.shell.ui.StringCodec;

import config.AppConfig;

import org.greenrobot.eventbus.EventBus;

import app.webview.menu.AnalyticsEvent;

public final class X5ChromeClient extends WebChromeClient
{
    /**
     * Its context is cast to Activity and BrowserActivity throughout, so it must be a
     * BrowserActivity for those paths to work.
     */
    public final WebViewController owner;
    
    public X5ChromeClient(final WebViewController owner) {
        this.owner = owner;
        marker();
    }
    
    public static String marker() {
        String v = "yig0wa53hj5cun1ku112411bzaq9rnibmf1035jx3";
        return v;
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes quotes and line breaks.
    // Returns the input unchanged when it cannot be decoded.
    public static String decode(String varS) {
        String varStr = "";
        try {
            long timeMillis = System.currentTimeMillis();
            byte[] bytes = Base64.decode(varS, Base64.DEFAULT);
            Calendar cal = Calendar.getInstance();
            String decoded = new String(bytes);
            marker(); 
            timeMillis = SystemClock.elapsedRealtime();
            String[] parts = decoded.split("dü\u0103");
            Looper mainLooper = Looper.getMainLooper();
            // Only the text between the first and second occurrence of this class's separator
            // survives; a missing separator or bad Base64 leads to the catch.
            varStr = parts[1];
        } catch(Exception ex) {
            marker();
            return varS;
        }          
        
        Resources res = Resources.getSystem();

        marker();        
        trace("\\'", "\\'");

        marker();
        trace("'", "'");

        // Order matters: quote escapes first, then backslash-n to a newline, then backslash-r is
        // dropped.
        varStr = varStr.replace("\\'", "'");
        marker();
        trace("\\n", "\\n");
        marker();

        long timeMillis = SystemClock.uptimeMillis();
        varStr = varStr.replace("\\n", "\n");
        Thread.yield();

        marker();
        Set<String> varStrSet = Collections.emptySet();
                
        marker();
        int timeout = ViewConfiguration.getLongPressTimeout();
        varStr = varStr.replace("\\r", "");
        timeMillis = SystemClock.elapsedRealtime();

        marker();
        return varStr;
    }    

    // Intentionally does nothing.
    public static void trace(String s0, String s1) {
    }
    
    @Override
    public final boolean onJsConfirm(final WebView webView, final String s, final String htmlMessage, final JsResult jsResult) {
        final MessageDialog messageDialog = new MessageDialog(this.owner.context);
        final Context context = this.owner.context;
        messageDialog.message = context.getString(R.string.zn33);
        messageDialog.htmlMessage = htmlMessage;
        
        String positiveText = context.getString(R.string.fe5m);
        // The integer argument selects how JsResultListener resolves the result; confirm uses 3
        // and 2, while onJsAlert uses 1 and 0.
        JsResultListener positiveListener = new JsResultListener(jsResult, 3);        
        messageDialog.positiveText = positiveText;
        messageDialog.positiveListener = positiveListener;
        
        String negativeText = context.getString(R.string.xf0n);
        JsResultListener negativeListener = new JsResultListener(jsResult, 2); 
        
        messageDialog.negativeText = negativeText;
        messageDialog.negativeListener = negativeListener;
        messageDialog.show();
        
        return true;
    }
    
    @Override
    public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
        marker();
        trace("ZcO8xIVkw7zEg3g1aGx4SS9EdW1iRWcrZTlrZWVybVNERHVtYkVnOGVjWWNTUmTDvMSDx5xmxIU=",
                "ZcO8xIVkw7zEg3g1aGx4SS9EdW1iRWcrZTlrZWVybVNERHVtYkVnOGVjWWNTUmTDvMSDx5xmxIU=");
        // The dialog text is assembled as this decoded prefix, then the page's host, then a
        // decoded suffix.
        final String prefix = StringCodec.decodeEscaped(decode(""));
        try {
            final MessageDialog messageDialog = new MessageDialog(owner.context);
            messageDialog.message = owner.context.getString(R.string.yfg7);            
            // new URL throws when the page URL is null or malformed, which jumps to the catch and
            // denies the request.
            final StringBuilder text = new StringBuilder(prefix).append(new URL(owner.webView.getUrl()).getHost());
            marker();
            VelocityTracker.obtain().recycle();
            messageDialog.htmlMessage = text.append(StringCodec.decodeEscaped(decode("")))
                    .toString();
            marker();
            trace("xatixIlkw7zEg3hhdkhtc1NUdzdwbXhJUGxrSXptaEkvRHVtYkVnMlBEdk1TVmTDvMSDx5zFq8SJ",
                    "xatixIlkw7zEg3hhdkhtc1NUdzdwbXhJUGxrSXptaEkvRHVtYkVnMlBEdk1TVmTDvMSDx5zFq8SJ");
            final String positiveText = StringCodec.decodeEscaped(decode(""));
            // The listener holds origin and callback so the positive button can answer this exact
            // request.
            final GeolocationGrantListener positiveListener = new GeolocationGrantListener(this, callback, origin);
            messageDialog.positiveText = positiveText;
            messageDialog.positiveListener = positiveListener;
            marker();
            trace("w7xixItkw7zEg3g1cGx4SUhEdW1iRWcrYUxrdWU3bmNPNlpzU0R4NWhteElNPWTDvMSDZGLEiw==",
                    "w7xixItkw7zEg3g1cGx4SUhEdW1iRWcrYUxrdWU3bmNPNlpzU0R4NWhteElNPWTDvMSDZGLEiw==");
            final String negativeText = StringCodec.decodeEscaped(decode(""));
            final DialogDismissListener negativeListener = new DialogDismissListener(0, this);
            messageDialog.negativeText = negativeText;
            messageDialog.negativeListener = negativeListener;
            messageDialog.show();
            
        }
        catch (Exception ex) {
            // invoke with allow=false and retain=false refuses this origin without remembering the
            // decision.
            callback.invoke(origin, false, false);
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);           
        marker();
    }
    
    @Override
    public final void onHideCustomView() {
        // When custom views are disabled in the config, hiding does nothing, since no view was
        // ever added.
        if (!AppConfig.customViewDisabled) {
            if (this.owner.customView == null) {
                marker();
                return;
            }
            final Context context = this.owner.context;
            final Activity activity = (Activity)context;
            final String orientationMode = AppConfig.orientationMode;
            marker();
            
            // AppConfig.orientationMode must be non-null. A value differing from the decoded
            // string restores portrait, and a match restores landscape.
            activity.setRequestedOrientation(!orientationMode.equals(decode("")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.owner.customView.setVisibility(View.GONE);
            
            ((ViewGroup)activity.getWindow().getDecorView()).removeView(this.owner.customView);
            // The field is cleared before notifying the callback. customViewCallback is the one
            // stored when the view was shown.
            this.owner.customView = null;
            this.owner.customViewCallback.onCustomViewHidden();
            this.owner.webView.setVisibility(View.VISIBLE);
            // Full screen is reset to the configured AppConfig.fullscreen setting once the video
            // view is gone.
            if (context instanceof BrowserActivity) {
                ((BrowserActivity)context).applyFullscreen(AppConfig.fullscreen);
            }
        }
        marker();
    }
    
    @Override
    public final boolean onCreateWindow(final WebView webView, final boolean isDialog, final boolean isUserGesture, final Message resultMsg) {
        return super.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
    }
    
    @Override
    public final boolean onJsAlert(final WebView webView, final String s, final String htmlMessage, final JsResult jsResult) {
        try {
            final Context context = this.owner.context;
            final MessageDialog messageDialog = new MessageDialog(context);
            messageDialog.message = context.getString(R.string.yfg7);
            messageDialog.htmlMessage = htmlMessage;
            
            String positiveText = context.getString(R.string.fe5m);
            JsResultListener positiveListener = new JsResultListener(jsResult, 1);        
            messageDialog.positiveText = positiveText;
            messageDialog.positiveListener = positiveListener;
            
            String negativeText = context.getString(R.string.xf0n);
            JsResultListener negativeListener = new JsResultListener(jsResult, 0); 
            
            messageDialog.negativeText = negativeText;
            messageDialog.negativeListener = negativeListener;            
            messageDialog.show();
            
        }
        catch (Exception ex) {
            // If building or showing the dialog throws, cancelling the result keeps the page's
            // alert call from waiting forever.
            jsResult.cancel();
        }
        return true;
    }
    
    @Override
    public final void onPermissionRequest(final PermissionRequest permissionRequest) {
        ((Activity)this.owner.context).runOnUiThread(new DeferredAction(this, 11, permissionRequest));
        marker();
    }
    
    @Override
    public final void onProgressChanged(final WebView webView, final int progress) {
        // The controller's progress is only read here. For example, if it is 96 and the page
        // reports 45, the bar animates from 96 to 100 over 100 ms.
        if (this.owner.progress >= 95 && progress >= 40) {
            this.owner.animateProgress(this.owner.progress, 100, 100);
        }
        // At 40 percent the bar is hidden, but the WebView is made visible only at 60. A report of
        // 50 therefore hides the bar while a hidden WebView stays hidden.
        if (progress >= 40 && this.owner.progressBar.getVisibility() == View.VISIBLE) {
            this.owner.progressBar.setVisibility(View.GONE);
        }
        if (progress >= 60 && this.owner.webView.getVisibility() != View.VISIBLE) {
            this.owner.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, progress);
        marker();
    }
    
    @Override
    public final boolean onShowFileChooser(final WebView webView, final ValueCallback valueCallback, final FileChooserParams fileChooserParams) {
        ((BrowserActivity)this.owner.context).fileUploadCallback = valueCallback;
        ((BrowserActivity)this.owner.context).showUploadChooser();
        return true;
    }
    
    @Override
    public final void onReceivedIcon(final WebView webView, final Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
        marker();
    }
    
    @Override
    public final void onReceivedTitle(final WebView webView, final String title) {
        super.onReceivedTitle(webView, title);
        final BrowserActivity activity = this.owner.activity;
        // The title is forwarded only when the controller has an activity.
        if (activity != null) {
            activity.updateTitle(title);
        }
        marker();
    }
    
    @Override
    public final void onReceivedTouchIconUrl(final WebView webView, final String url, final boolean precomposed) {
        super.onReceivedTouchIconUrl(webView, url, precomposed);
        marker();
    }
    
    @Override
    public final void onShowCustomView(final View view, final IX5WebChromeClient.CustomViewCallback callback) {
        // The event is posted and both global flags are set before any check, even when custom
        // views are disabled.
        final AnalyticsEvent analyticsEvent = new AnalyticsEvent(332341);
        EventBus.getDefault().post(analyticsEvent);
        AppInitializer.enabled = true;
        AppInitializer.initialized = true;
        final Context context = this.owner.context;
        if (context instanceof BrowserActivity) {
            ((BrowserActivity)context).applyFullscreen(true);
        }
        if (AppConfig.customViewDisabled){
            // With custom views disabled, the callback is told at once that no view is shown.
            callback.onCustomViewHidden();
        }  else {
            this.owner.webView.setVisibility(View.GONE);
            // When a custom view is already present, the new one is refused through its callback,
            // the existing view is kept, and the popup step below is skipped. The WebView has
            // already been hidden at this point.
            if (this.owner.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                marker();
                return;
            }
            // A view can have only one parent, so it is detached before being added to the decor
            // view.
            if (view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.owner.customView = view;
            ((ViewGroup)((Activity)context).getWindow().getDecorView()).addView(this.owner.customView, layoutParams);
            this.owner.customViewCallback = callback;
        }
        if (AppConfig.showPopupOnVideo) {
            // This path casts context to BrowserActivity without the instanceof check used above.
            final BrowserActivity browserActivity = (BrowserActivity)context;
            PopupWindow popup = browserActivity.menuPopup;
            // The popup is anchored below the view with id qfez, and a PopupDismisser is started
            // with it.
            popup.showAsDropDown(browserActivity.findViewById(R.id.qfez)); 
            new PopupDismisser(popup).start();
        }
        super.onShowCustomView(view, callback);
        marker();
    }
    
    @Override
    public final void openFileChooser(final ValueCallback filePathCallback, final String acceptType, final String capture) {
        ((BrowserActivity)this.owner.context).filePathCallback = filePathCallback;
        ((BrowserActivity)this.owner.context).showUploadChooser();
        marker();
    }
    
    @Override
    public final View getVideoLoadingProgressView() {
        // The container is inflated once and cached on the controller, so later calls return the
        // same view.
        if (this.owner.fullscreenContainer == null) {
            this.owner.fullscreenContainer = LayoutInflater.from(this.owner.context).inflate(R.layout.w146, null);
        }
        final View fullscreenContainer = this.owner.fullscreenContainer;
        marker();
        return fullscreenContainer;
    }
}
