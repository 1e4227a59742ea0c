package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.webview.MessageDialog;
import app.webview.menu.AnalyticsEvent;
import app.task.DeferredAction;

import webapp.res.R;

import app.shell.ui.AppInitializer;
import app.shell.ui.BrowserActivity;

import config.AppConfig;

import org.greenrobot.eventbus.EventBus;

public final class ChromeClient extends WebChromeClient {
    public static final int NONE = 0;
    public final WebViewSetup state;

    public ChromeClient(final WebViewSetup state) {
        this.state = state;
        marker();
    }

    public static String marker() {
        return "gz32okqkc7ahy56gjcny5b7xceg24n8tndaeztcsp52";
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        try {
            Context context = state.context;
            final MessageDialog messageDialog = new MessageDialog(context);
            messageDialog.title = context.getString(R.string.alert_title);
            messageDialog.message = message;
            String positiveText = context.getString(R.string.dialog_positive);
            DialogResultListener positiveListener = new DialogResultListener(result, 1);
            messageDialog.positiveText = positiveText;
            messageDialog.positiveListener = positiveListener;
            String negativeText = context.getString(R.string.dialog_negative);
            DialogResultListener negativeListener = new DialogResultListener(result, 0);
            messageDialog.negativeText = negativeText;
            messageDialog.negativeListener = negativeListener;
            messageDialog.show();
        } catch (Exception e) {
            result.cancel();
        }
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        final MessageDialog messageDialog = new MessageDialog(state.context);
        Context context = state.context;
        messageDialog.title = context.getString(R.string.confirm_title);
        messageDialog.message = message;
        String positiveText = context.getString(R.string.dialog_positive);
        DialogResultListener positiveListener = new DialogResultListener(result, 3);
        messageDialog.positiveText = positiveText;
        messageDialog.positiveListener = positiveListener;
        String negativeText = context.getString(R.string.dialog_negative);
        DialogResultListener negativeListener = new DialogResultListener(result, 2);
        messageDialog.negativeText = negativeText;
        messageDialog.negativeListener = negativeListener;
        messageDialog.show();
        return true;
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        if (state.progress >= 95 && progress >= 40) {
            state.animateProgress(state.progress, 100, 100);
        }
        if (progress >= 40 && state.progressBar.getVisibility() == View.VISIBLE) {
            state.progressBar.setVisibility(View.GONE);
        }
        if (progress >= 60 && state.webView.getVisibility() != View.VISIBLE) {
            state.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, progress);
        marker();
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public final void onReceivedIcon(WebView webView, Bitmap icon) {
        super.onReceivedIcon(webView, icon);
        marker();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView webView, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(webView, url, precomposed);
        marker();
    }

    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        BrowserActivity activity = state.activity;
        if (activity != null) {
            activity.updateTitle(title);
        }
        marker();
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        ((Activity) state.context).runOnUiThread(
        new DeferredAction(this, 10, request));
        marker();
    }

    @Override
    public final View getVideoLoadingProgressView() {
        if (state.videoProgressView == null) {
            state.videoProgressView = LayoutInflater.from(state.context).inflate(R.layout.video_loading_progress, null);
        }
        View progressView = state.videoProgressView;
        marker();
        return progressView;
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        AnalyticsEvent event = new AnalyticsEvent(332341);
        EventBus.getDefault().post(event);
        AppInitializer.enabled = true;
        AppInitializer.initialized = true;
        if (state.context instanceof BrowserActivity) {
            ((BrowserActivity) state.context).applyFullscreen(true);
        }

        if (AppConfig.customViewDisabled) {
            callback.onCustomViewHidden();
        } else {
            state.webView.setVisibility(View.GONE);
            if (state.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                marker();
                return;
            }

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            state.customView = view;
            ViewGroup decorView = (ViewGroup) ((Activity) state.context).getWindow().getDecorView();
            decorView.addView(state.customView, layoutParams);
            state.customViewCallback = callback;
        }

        if (AppConfig.showPopupOnVideo) {
            BrowserActivity activity = (BrowserActivity) state.context;
            final PopupWindow popup = activity.menuPopup;
            popup.showAsDropDown(activity.findViewById(R.id.popup_anchor));
            new PopupDismisser(popup).start();
        }

        super.onShowCustomView(view, callback);
        marker();
    }

    public static void sink(String str1, String str2) {
    }

    // The payload follows the separator; escaped quotes and line breaks are restored.
    public static String decodeField(String input) {
        String result;
        try {
            String decoded = new String(Base64.decode(input, Base64.DEFAULT));
            result = decoded.split("\u00fad\u010d")[1];
        } catch (Exception e) {
            marker();
            return input;
        }
        sink("\\'", "\\'");
        result = result.replace("\\'", "'");
        marker();
        result = result.replace("\\n", "\n");
        sink("", "");
        result = result.replace("\\r", "");
        marker();
        return result;
    }

    @Override
    public final void onHideCustomView() {
        if (!AppConfig.customViewDisabled) {
            if (state.customView == null) {
                marker();
                return;
            }

            Activity activity = (Activity) state.context;
            String originalOrientation = AppConfig.orientationMode;
            marker();
            sink("x5rHlMSPw7pkxI1mYWxzZcO6ZMSNZmPEjw==", "x5rHlMSPw7pkxI1mYWxzZcO6ZMSNZmPEjw==");
            activity.setRequestedOrientation(
                    originalOrientation.equals(ChromeClient.decodeField("x5rHlMSPw7pkxI1mYWxzZcO6ZMSNZmPEjw=="))
                            ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            );
            state.customView.setVisibility(View.GONE);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.removeView(state.customView);
            state.customView = null;
            state.customViewCallback.onCustomViewHidden();
            state.webView.setVisibility(View.VISIBLE);
            if (state.context instanceof BrowserActivity) {
                BrowserActivity browserActivity = (BrowserActivity) state.context;
                browserActivity.applyFullscreen(AppConfig.fullscreen);
            }

        }
        marker();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback callback, WebChromeClient.FileChooserParams params) {
        BrowserActivity activity = (BrowserActivity) state.context;
        activity.systemUploadCallback = callback;
        activity.showUploadChooser();
        return true;
    }
}
