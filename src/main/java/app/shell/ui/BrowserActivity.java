package app.shell.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.web.WebViewController;
import app.web.WebViewSetup;
import app.web.browser.widget.ScrollAwareWebView;
import app.web.browser.widget.WebPageView;
import app.webview.CancelDialogListener;
import app.webview.ClipboardClearer;
import app.webview.DialogChoiceListener;
import app.webview.DownloadStartListener;
import app.webview.SearchKeyListener;
import app.webview.SystemBrowserWebClient;
import app.webview.X5BrowserWebClient;
import app.webview.menu.BrowserHelper;
import config.AppConfig;
import dialog.X5DownloadStartListener;
import toast.Toaster;
import util.StatusBarUtil;
import webapp.res.R;

// The start: the website in a page view of the chosen engine, with a title bar, a URL bar and back/forward.
public class BrowserActivity extends Activity {
    // The permissions the upload chooser asks for.
    public static String[] uploadPermissions = {
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public BrowserActivity activity;
    public Context context;
    public Handler uiHandler;
    public Handler splashHandler;
    public PopupWindow menuPopup;
    public WebPageView systemWebView;
    public ScrollAwareWebView x5WebView;
    public TextView titleView;
    public EditText urlInput;
    public ValueCallback<Uri[]> systemUploadCallback;
    public com.tencent.smtt.sdk.ValueCallback<Uri[]> fileUploadCallback;
    public com.tencent.smtt.sdk.ValueCallback<Uri> filePathCallback;
    public Uri cameraUri;
    private WebView webView;
    private WebViewSetup webViewSetup;
    private WebViewController webViewController;
    private Button backButton;
    private Button forwardButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity and context both refer to this same instance.
        activity = this;
        context = this;
        setContentView(R.layout.activity_browser);
        // X5ChromeClient looks up this same view id to anchor its video popup.
        titleView = findViewById(R.id.qfez);
        urlInput = findViewById(R.id.url_input);
        urlInput.setOnKeyListener(new SearchKeyListener(this));
        backButton = findViewById(R.id.back_button);
        forwardButton = findViewById(R.id.forward_button);
        // webView is assigned further down in onCreate, before any click can arrive.
        backButton.setOnClickListener(v -> webView.goBack());
        forwardButton.setOnClickListener(v -> webView.goForward());
        View splash = findViewById(R.id.splash);
        uiHandler = new Handler(Looper.getMainLooper());
        // Message 0 hides the splash. Every message is reported as handled.
        splashHandler = new Handler(Looper.getMainLooper(), message -> {
            if (message.what == 0) {
                splash.setVisibility(View.GONE);
            }
            return true;
        });
        TextView hint = new TextView(this);
        hint.setText(R.string.video_hint);
        hint.setTextColor(Color.WHITE);
        hint.setBackgroundColor(getColor(R.color.bar));
        menuPopup = new PopupWindow(hint, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Recorded before any page loads, so BrowserHelper has the width from the start.
        BrowserHelper.screenWidth = getResources().getDisplayMetrics().widthPixels;
        // An empty setting leaves the status bar as it is. Any other value must be a colour
        // Color.parseColor accepts, or it throws IllegalArgumentException.
        if (!"".equals(AppConfig.statusBarColor)) {
            StatusBarUtil.setStatusBarColor(this, Color.parseColor(AppConfig.statusBarColor));
        }
        applyFullscreen(AppConfig.fullscreen);

        ProgressBar progressBar = findViewById(R.id.progress_bar);
        systemWebView = findViewById(R.id.system_web_view);
        x5WebView = findViewById(R.id.x5_web_view);
        // A link handed in by an intent opens directly without the splash. Otherwise the home URL
        // loads behind the splash.
        String url = getIntent().getDataString();
        splash.setVisibility(url == null ? View.VISIBLE : View.GONE);
        if (AppConfig.x5) {
            systemWebView.setVisibility(View.GONE);
            webView = x5WebView;
            // The controller sets its own X5BrowserWebClient of kind 1. The kind 0 client set
            // below replaces it only when no URL came in.
            webViewController = new WebViewController(this, x5WebView, progressBar, this);
            x5WebView.setDownloadListener(new X5DownloadStartListener(this));
            x5WebView.setDrawingCacheEnabled(true);
            if (url == null) {
                x5WebView.setWebViewClient(new X5BrowserWebClient(0, this));
            }
        } else {
            x5WebView.setVisibility(View.GONE);
            webView = systemWebView;
            webViewSetup = new WebViewSetup(this, systemWebView, progressBar, this);
            systemWebView.setDownloadListener(new DownloadStartListener(this));
            if (url == null) {
                systemWebView.setWebViewClient(new SystemBrowserWebClient(0, this));
            }
        }
        if (AppConfig.clearClipboard) {
            uiHandler.post(new ClipboardClearer(this, uiHandler, 0));
        }
        // Runs after the clients are set, so the first load already goes through them.
        loadUrl(url == null ? AppConfig.homeUrl : url);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void updateTitle(String text) {
        titleView.setText(text);
        updateNavButtons();
    }

    public void applyFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void updateNavButtons() {
        backButton.setEnabled(webView.canGoBack());
        forwardButton.setEnabled(webView.canGoForward());
    }

    // The upload chooser: camera, images or files.
    public void showUploadChooser() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.upload_title)
                .setItems(R.array.upload_sources, new DialogChoiceListener(this, 3))
                .setOnCancelListener(new CancelDialogListener(this))
                .show();
    }

    public void cancelFileChooser() {
        deliverUpload(null);
    }

    /**
     * Every pending callback gets one answer, then all three are cleared. This way a later chooser
     * never reports to an old callback. A null uri means cancelled: the array callbacks get null,
     * not an empty array.
     */
    private void deliverUpload(Uri uri) {
        if (systemUploadCallback != null) {
            systemUploadCallback.onReceiveValue(uri == null ? null : new Uri[] {uri});
        }
        if (fileUploadCallback != null) {
            fileUploadCallback.onReceiveValue(uri == null ? null : new Uri[] {uri});
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uri);
        }
        systemUploadCallback = null;
        fileUploadCallback = null;
        filePathCallback = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 is the camera, whose picture is at cameraUri; 10000 returns the picked file
        // in the intent. Any result other than RESULT_OK delivers null.
        if (requestCode == 10000 || requestCode == 11) {
            Uri uri = null;
            if (resultCode == RESULT_OK) {
                uri = requestCode == 11 ? cameraUri : data == null ? null : data.getData();
            }
            deliverUpload(uri);
        }
    }

    // Whether the app may write files; when it may not, a dialog asks for the permission.
    public boolean checkStoragePermission() {
        // On false the caller must stop. The dialog's answers go to DialogChoiceListener kinds 2
        // and 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        showQuestion(R.string.storage_message, 2, 1);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // One denial is enough to offer the settings dialog. An empty result, as from a cancelled
        // request, shows nothing.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                showQuestion(R.string.settings_message, 0, 1);
                return;
            }
        }
    }

    private void showQuestion(int message, int yes, int no) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_positive, new DialogChoiceListener(this, yes))
                .setNegativeButton(R.string.dialog_negative, new DialogChoiceListener(this, no))
                .show();
    }

    @Override
    public void onBackPressed() {
        // Order: an open fullscreen video closes first, then history goes back, and only then does
        // the app ask before leaving. webViewSetup is null in X5 mode, so the controller is used
        // there.
        if ((webViewSetup != null ? webViewSetup.customView : webViewController.customView) != null) {
            webView.getWebChromeClient().onHideCustomView();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showQuestion(R.string.leave_message, 5, 4);
        }
    }

    // True when a URL that is not a web page was handed to another app; false when the app downloads it.
    public boolean checkAndOpenUrl(Context context, String url) {
        if (isWebLink(context, url)) {
            return false;
        }
        openExternalIntent(context, url);
        return true;
    }

    public static boolean isWebLink(Context context, String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static void openInBrowserApp(Context context, String url) {
        // CATEGORY_BROWSABLE limits the choice to apps that accept links from a browser.
        startView(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    public static void openExternalIntent(Context context, String url) {
        startView(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void startView(Context context, Intent intent) {
        try {
            // NEW_TASK lets a non-activity context start the view. With no app to take it, a toast
            // appears instead of a crash.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Toaster.show(context, context.getString(R.string.no_app));
        }
    }
}
