/*
 * Runs one deferred task chosen by an integer kind. Each instance holds two untyped operands, and
 * run() switches on the kind to do one of thirteen numbered jobs or a default toast. The jobs
 * include showing a popup, unregistering lifecycle callbacks, invoking a cached reflective method,
 * posting an event-bus response, loading or opening a URL, answering a web permission request, and
 * announcing a saved file in a dialog. Nothing happens until run() is called; cases 8 and 9 post a
 * follow-up PostedAction that wraps this same instance. The static decodeText helper turns Base64
 * payloads into strings, and run() passes its results through StringCodec.decodeEscaped before
 * using them as keys, messages and permission names.
 */
package app.task;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import app.main.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.LinkedList;

import androidx.activity.PostedAction;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.RegistryItem;
import app.web.ChromeClient;
import app.web.X5ChromeClient;
import compat.ActivityCallbacks;
import compat.ReflectCache;
import dialog.AlertBuilderCompat;
import dialog.AlertParams;
import dialog.X5DownloadStartListener;
import app.webview.DownloadStartListener;
import org.greenrobot.eventbus.EventBus;
import events.Response;
import listener.ClickListener;
import app.webview.menu.ListRegistry;
import session.SessionHolder;
import session.SessionItem;
import session.SessionStore;
import toast.Toaster;
import app.shell.ui.BrowserActivity;
import app.shell.ui.StringCodec;
import widget.HandleListener;
import widget.WindowHandle;

/**
 * Kind values 0 to 12 each expect a fixed pair of operand types in run(), and any other kind falls
 * through to the default toast branch. The operands must match the kind, or run() fails with a
 * ClassCastException.
 */
public final class DeferredAction
implements Runnable {
    /**
     * Primary operand, whose type depends on kind: a ViewState for 0, a BrowserActivity for 7, or
     * the message text for the default branch.
     */
    public final Object first;
    /**
     * Secondary operand: for the default branch and for kind 12 it is the Context that shows the
     * toast or receives the broadcast and dialog.
     */
    public final Object second;
    /**
     * Selects the branch run() takes and is fixed at construction.
     */
    public final int kind;

    /**
     * The arguments are swapped: the first parameter goes into second and the third into first, so
     * new DeferredAction(a, b, k) runs with first == b.
     */
    public DeferredAction(Object object, Object object2, int n) {
        this.kind = n;
        this.second = object;
        this.first = object2;
        DeferredAction.marker();
    }

    /**
     * Keeps the arguments in order: object becomes first and object2 becomes second.
     */
    public DeferredAction(Object object, int n, Object object2) {
        this.kind = n;
        this.first = object;
        this.second = object2;
        DeferredAction.marker();
    }

    /**
     * Builds the kind 6 task, pairing the bus with a fresh ListRegistry(10) from which run()
     * fetches the response to post.
     */
    public DeferredAction(EventBus eventBus) {
        this.kind = 6;
        this.first = eventBus;
        this.second = new ListRegistry(10);
        DeferredAction.marker();
    }

    /*
     * Decodes Base64, takes the part after the first separator and unescapes
     * quotes and newlines. Returns the input unchanged if it cannot be decoded.
     */
    public static String decodeText(String string) {
        String segment;
        try {
            // Flag 0 is Base64.DEFAULT. Malformed input throws IllegalArgumentException, which the
            // catch below turns into returning the input unchanged.
            byte[] byArray = Base64.decode(string, 0);
            Resources.getSystem();
            String decoded = new String(byArray);
            DeferredAction.marker();
            DeferredAction.traceNoOp("eúē", "eúē");
            String[] parts = decoded.split("eúē");
            ViewConfiguration.getLongPressTimeout();
            // Only the text between the first and second separator survives. With no separator,
            // parts has length 1, parts[1] throws, and the original string is returned.
            segment = parts[1];
        }
        catch (Exception exception) {
            DeferredAction.marker();
            return string;
        }
        DeferredAction.marker();
        DeferredAction.traceNoOp("\\'", "\\'");
        DeferredAction.marker();
        Thread.currentThread();
        // Unescaping runs in this order: backslash-quote to quote, then literal backslash-n to a
        // real newline, then literal backslash-r is dropped. For example, it\'s\r\nok becomes
        // it's, a newline, and ok.
        String unquoted = segment.replace("\\'", "'");
        Resources.getSystem();
        DeferredAction.marker();
        DeferredAction.marker();
        DeferredAction.traceNoOp("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Calendar.getInstance();
        DeferredAction.marker();
        SystemClock.uptimeMillis();
        DeferredAction.marker();
        Thread.yield();
        String result = withNewlines.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        DeferredAction.marker();
        return result;
    }

    /**
     * Returns a constant, and every call site in this file discards the result.
     */
    public static String marker() {
        return "ajvjwhw3r0qx2glfr85pl";
    }

    /**
     * Has an empty body, so calls have no effect beyond evaluating their arguments.
     */
    public static void traceNoOp(String string, String string2) {
    }

    @Override
    public final void run() {
        // Each case returns or throws at its end, so at most one branch runs per call.
        switch (this.kind) {
            case 0: {
                ViewState state = (ViewState) this.first;
                // The handle's listener is notified first, whether or not the popup can be shown.
                WindowHandle handle = state.handle;
                if (handle != null) {
                    HandleListener listener = handle.listener;
                    if (listener != null) {
                        listener.onHandle(handle);
                    }
                }
                View view = state.view;
                // A null window token means the view is not attached to a window, so no popup is
                // attempted.
                if (view != null && view.getWindowToken() != null) {
                    OverlayPopup popup = (OverlayPopup) this.second;
                    boolean shown = false;
                    // A popup that is not yet ready is shown at offset 0,0 only if it has an
                    // anchor. One that is already ready counts as shown and is not shown again.
                    if (!popup.isReady()) {
                        if (popup.anchor != null) {
                            popup.show(0, 0, false, false);
                            shown = true;
                        }
                    } else {
                        shown = true;
                    }
                    if (shown) {
                        state.shownPopup = popup;
                    }
                }
                // The pending slot is cleared on every path, including the detached-view case.
                state.pending = null;
                DeferredAction.marker();
                return;
            }
            case 1: {
                ((ActivityCallbacks) this.second).state = this.first;
                DeferredAction.marker();
                return;
            }
            case 2: {
                Application application = (Application) this.second;
                ActivityCallbacks callbacks = (ActivityCallbacks) this.first;
                // Here second is the Application and first the callbacks being removed.
                application.unregisterActivityLifecycleCallbacks(callbacks);
                DeferredAction.marker();
                return;
            }
            case 3: {
                try {
                    // Prefers the cached three-argument method, passing target, Boolean.FALSE and
                    // a decoded string. When it is null, the two-argument method gets only target
                    // and FALSE. Either way, second is the receiver.
                    Method method = ReflectCache.threeArgMethod;
                    Object target = this.first;
                    Object receiver = this.second;
                    if (method != null) {
                        Object[] args = new Object[3];
                        args[0] = target;
                        args[1] = Boolean.FALSE;
                        DeferredAction.marker();
                        DeferredAction.traceNoOp("YsO6xJFlw7rEk1plNmZpTVNMdzdwbXhJTkJjSEJEYjIxd1lYUWdjbVZqY21WaGRHbHZic082WnNTRHc3bkhsTVNOZcO6xJPHnMO5xJE=", "YsO6xJFlw7rEk1plNmZpTVNMdzdwbXhJTkJjSEJEYjIxd1lYUWdjbVZqY21WaGRHbHZic082WnNTRHc3bkhsTVNOZcO6xJPHnMO5xJE=");
                        args[2] = StringCodec.decodeEscaped(DeferredAction.decodeText(""));
                        method.invoke(receiver, args);
                    } else {
                        Method fallback = ReflectCache.twoArgMethod;
                        Object[] args = {target, Boolean.FALSE};
                        fallback.invoke(receiver, args);
                    }
                }
                catch (RuntimeException runtimeException) {
                    // Rethrown only if the class is exactly RuntimeException, not a subclass, and
                    // the message starts with a decoded prefix. Every other RuntimeException, such
                    // as a NullPointerException or an IllegalArgumentException from invoke, is
                    // swallowed here.
                    if (runtimeException.getClass() == RuntimeException.class && runtimeException.getMessage() != null) {
                        String message = runtimeException.getMessage();
                        DeferredAction.marker();
                        if (message.startsWith(StringCodec.decodeEscaped(DeferredAction.decodeText("")))) {
                            throw runtimeException;
                        }
                    }
                }
                catch (Throwable throwable) {
                    // Checked failures, such as an InvocationTargetException wrapping an error
                    // inside the invoked method or an IllegalAccessException, are logged under a
                    // decoded tag and message instead of propagating.
                    DeferredAction.marker();
                    String tag = StringCodec.decodeEscaped(DeferredAction.decodeText(""));
                    DeferredAction.marker();
                    Log.e(tag, StringCodec.decodeEscaped(DeferredAction.decodeText("")), throwable);
                }
                DeferredAction.marker();
                return;
            }
            case 4: {
                ListRegistry registry = (ListRegistry) this.first;
                RegistryItem item = (RegistryItem) this.second;
                // A null item is rejected with an IllegalArgumentException at the end of this
                // case.
                if (item != null) {
                    DeferredAction.marker();
                    String key = StringCodec.decodeEscaped(DeferredAction.decodeText(""));
                    LinkedList<RegistryItem> list = registry.map.get(key);
                    // On a miss, the map is read again while holding the lock of the interned key,
                    // so threads using equal key strings share one monitor. This second read
                    // creates no list, so if the key is still absent the item is not added.
                    if (list == null) {
                        synchronized (key.intern()) {
                            list = registry.map.get(key);
                        }
                    }
                    if (list != null) {
                        ListRegistry.append(list, item);
                    }
                    DeferredAction.marker();
                    return;
                }
                DeferredAction.marker();
                String message = StringCodec.decodeEscaped(DeferredAction.decodeText(""));
                throw new IllegalArgumentException(message);
            }
            case 5: {
                SessionHolder holder = (SessionHolder) this.first;
                SessionStore store = holder.owner.store;
                SessionItem item = (SessionItem) this.second;
                // The item leaves the owner's store before its id leaves the holder's items.
                // Boxing the id selects an object-based remove rather than a positional one.
                store.removeItem(item);
                holder.items.remove(Integer.valueOf(item.id));
                DeferredAction.marker();
                return;
            }
            case 6: {
                // A null fetch result raises IllegalStateException rather than posting nothing.
                Response response = ((ListRegistry) this.second).fetch();
                if (response == null) {
                    DeferredAction.marker();
                    String message = StringCodec.decodeEscaped(DeferredAction.decodeText(""));
                    throw new IllegalStateException(message);
                }
                ((EventBus) this.first).post(response);
                DeferredAction.marker();
                return;
            }
            case 7: {
                ((BrowserActivity) this.first).loadUrl((String) this.second);
                DeferredAction.marker();
                return;
            }
            case 8: {
                X5DownloadStartListener holder = (X5DownloadStartListener) this.first;
                BrowserActivity browser = holder.browser;
                // When checkAndOpenUrl returns false, a kind 10 PostedAction wrapping this task is
                // posted to the browser's UI handler. When it returns true, nothing more happens.
                if (!browser.checkAndOpenUrl(browser.activity, (String) this.second)) {
                    holder.browser.uiHandler.post(new PostedAction(10, this));
                }
                DeferredAction.marker();
                return;
            }
            case 9: {
                DownloadStartListener listener = (DownloadStartListener) this.first;
                BrowserActivity browser = listener.target;
                // Follows the same flow as kind 8 for the other download listener type, but the
                // follow-up PostedAction uses kind 11.
                if (!browser.checkAndOpenUrl(browser.activity, (String) this.second)) {
                    listener.target.uiHandler.post(new PostedAction(11, this));
                }
                DeferredAction.marker();
                return;
            }
            case 10: {
                ChromeClient client = (ChromeClient) this.first;
                PermissionRequest request = (PermissionRequest) this.second;
                // Maps the requested resources to at most one permission name. Each resource is
                // tested against decoded substrings and may overwrite permission, so a later
                // matching resource wins over an earlier one.
                String[] resources = request.getResources();
                int length = resources.length;
                DeferredAction.marker();
                String permission = "";
                for (int i = 0; i < length; i++) {
                    String resource = resources[i];
                    DeferredAction.marker();
                    DeferredAction.traceNoOp("ZceWxJFlw7rEk1pNZWF4SXZEdW1iRWcwRlZSRWxQWDBOQlVGUlZVa1hEdW1iRWc4TzVac1NOZcO6xJPHmGPEkQ==", "ZceWxJFlw7rEk1pNZWF4SXZEdW1iRWcwRlZSRWxQWDBOQlVGUlZVa1hEdW1iRWc4TzVac1NOZcO6xJPHmGPEkQ==");
                    if (!resource.contains(StringCodec.decodeEscaped(DeferredAction.decodeText("")))) {
                        DeferredAction.marker();
                        if (resource.contains(StringCodec.decodeEscaped(DeferredAction.decodeText("")))) {
                            DeferredAction.marker();
                            DeferredAction.traceNoOp("xavHmsSVZcO6xJN4YXRqeEkvRHVtYkVnMkZ1WkhKdmFXUXVjR1Z5YldsemMybHZiaTVTUlVOUFVrUmZRVlZFU1UvRHVtYkVnOE84eDViRWtRPT1lw7rEk8WrYcSB", "xavHmsSVZcO6xJN4YXRqeEkvRHVtYkVnMkZ1WkhKdmFXUXVjR1Z5YldsemMybHZiaTVTUlVOUFVrUmZRVlZFU1UvRHVtYkVnOE84eDViRWtRPT1lw7rEk8WrYcSB");
                            permission = StringCodec.decodeEscaped(DeferredAction.decodeText(""));
                        }
                    } else {
                        DeferredAction.marker();
                        DeferredAction.traceNoOp("xavHmsSVZcO6xJN4YXRqeEkvRHVtYkVnMkZ1WkhKdmFXUXVjR1Z5YldsemMybHZiaTVTUlVOUFVrUmZRVlZFU1UvRHVtYkVnOE84eDViRWtRPT1lw7rEk8WrYcSB", "xavHmsSVZcO6xJN4YXRqeEkvRHVtYkVnMkZ1WkhKdmFXUXVjR1Z5YldsemMybHZiaTVTUlVOUFVrUmZRVlZFU1UvRHVtYkVnOE84eDViRWtRPT1lw7rEk8WrYcSB");
                        permission = StringCodec.decodeEscaped(DeferredAction.decodeText(""));
                    }
                    DeferredAction.marker();
                    // The continue only skips the last assignment. A resource containing either of
                    // these two substrings sets permission to a further decoded value.
                    if (!resource.contains(StringCodec.decodeEscaped(DeferredAction.decodeText("")))) {
                        DeferredAction.marker();
                        DeferredAction.traceNoOp("w7run4jEhWXDusSTeDVyRHVjU1R3N3BteElOV1NVUkZUMTlEUVZCVVZWSkZ3N3BteElObXg1ekVsUT09ZcO6xJPFq2HEhQ==", "w7run4jEhWXDusSTeDVyRHVjU1R3N3BteElOV1NVUkZUMTlEUVZCVVZWSkZ3N3BteElObXg1ekVsUT09ZcO6xJPFq2HEhQ==");
                        if (!resource.contains(StringCodec.decodeEscaped(DeferredAction.decodeText("")))) {
                            continue;
                        }
                    }
                    DeferredAction.marker();
                    permission = StringCodec.decodeEscaped(DeferredAction.decodeText(""));
                }
                // An empty permission means no resource matched, so no runtime check is done.
                if (!"".equals(permission)) {
                    Context context = client.state.context;
                    String[] permissions = {permission};
                    if (context != null) {
                        Boolean granted;
                        // Runtime permissions exist only from API 23, so older releases treat the
                        // permission as held.
                        if (Build.VERSION.SDK_INT >= 23) {
                            boolean missing = false;
                            for (String p : permissions) {
                                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                // The context must be an Activity or this cast fails. The request
                                // uses code 1 and its result is not awaited, so this pass counts
                                // as not granted and shows a toast.
                                ActivityCompat.requestPermissions((Activity) context, permissions, 1);
                                granted = Boolean.FALSE;
                            } else {
                                granted = Boolean.TRUE;
                            }
                        } else {
                            granted = Boolean.TRUE;
                        }
                        if (!granted) {
                            DeferredAction.marker();
                            Toaster.show(context, StringCodec.decodeEscaped(DeferredAction.decodeText("")));
                        }
                    }
                }
                // Grants every requested resource of the web request, whether the app permission
                // check passed, failed, or was skipped because nothing matched.
                request.grant(request.getResources());
                DeferredAction.marker();
                return;
            }
            case 11: {
                X5ChromeClient client = (X5ChromeClient) this.first;
                com.tencent.smtt.export.external.interfaces.PermissionRequest request = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.second;
                // Mirrors kind 10 for the X5 client's PermissionRequest type, but reads the
                // context from client.owner instead of client.state.
                String[] resources = request.getResources();
                int length = resources.length;
                DeferredAction.marker();
                DeferredAction.traceNoOp("", "");
                String permission = "";
                for (int i = 0; i < length; i++) {
                    String resource = resources[i];
                    DeferredAction.marker();
                    DeferredAction.traceNoOp("ZmXEg2XDusSTdzdsa3hKSER1bWJFZzBGVlJFbFBYME5CVUZSVlVrWER1bWJFZzhlY3g1YkVrdz09ZcO6xJPHmmXEgw==", "ZmXEg2XDusSTdzdsa3hKSER1bWJFZzBGVlJFbFBYME5CVUZSVlVrWER1bWJFZzhlY3g1YkVrdz09ZcO6xJPHmmXEgw==");
                    if (!resource.contains(StringCodec.decodeEscaped(DeferredAction.decodeText("")))) {
                        DeferredAction.marker();
                        if (resource.contains(StringCodec.decodeEscaped(DeferredAction.decodeText("")))) {
                            DeferredAction.marker();
                            permission = StringCodec.decodeEscaped(DeferredAction.decodeText(""));
                        }
                    } else {
                        DeferredAction.marker();
                        permission = StringCodec.decodeEscaped(DeferredAction.decodeText(""));
                    }
                    DeferredAction.marker();
                    if (!resource.contains(StringCodec.decodeEscaped(DeferredAction.decodeText("")))) {
                        DeferredAction.marker();
                        if (!resource.contains(StringCodec.decodeEscaped(DeferredAction.decodeText("")))) {
                            continue;
                        }
                    }
                    DeferredAction.marker();
                    DeferredAction.traceNoOp("w7lixI1lw7rEk1pHYkVoOE82WnNTRFlXNWtjbTlwWkM1d1pYSnRhWE56YVc5dUxrTkJUVVZTUWNPNlpzU0RZV0hFaVE9PWXDusSTZcO5xI0=", "w7lixI1lw7rEk1pHYkVoOE82WnNTRFlXNWtjbTlwWkM1d1pYSnRhWE56YVc5dUxrTkJUVVZTUWNPNlpzU0RZV0hFaVE9PWXDusSTZcO5xI0=");
                    permission = StringCodec.decodeEscaped(DeferredAction.decodeText(""));
                }
                if (!"".equals(permission)) {
                    Context context = client.owner.context;
                    String[] permissions = {permission};
                    if (context != null) {
                        Boolean granted;
                        if (Build.VERSION.SDK_INT >= 23) {
                            boolean missing = false;
                            for (String p : permissions) {
                                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                ActivityCompat.requestPermissions((Activity) context, permissions, 1);
                                granted = Boolean.FALSE;
                            } else {
                                granted = Boolean.TRUE;
                            }
                        } else {
                            granted = Boolean.TRUE;
                        }
                        if (!granted) {
                            DeferredAction.marker();
                            DeferredAction.traceNoOp("w7rHlMSPZcO6xJNZMkxFaWNPNlpzU0Q1cDJENlptUTZLKzM1ckdDNWFTeDZMU2x3N3BteElQRHVjTzZ4SXM9ZcO6xJPHlmHEjw==", "w7rHlMSPZcO6xJNZMkxFaWNPNlpzU0Q1cDJENlptUTZLKzM1ckdDNWFTeDZMU2x3N3BteElQRHVjTzZ4SXM9ZcO6xJPHlmHEjw==");
                            Toaster.show(context, StringCodec.decodeEscaped(DeferredAction.decodeText("")));
                        }
                    }
                }
                // As in kind 10, every requested resource is granted regardless of the check
                // above.
                request.grant(request.getResources());
                DeferredAction.marker();
                return;
            }
            case 12: {
                Context context = (Context) this.second;
                File file = (File) this.first;
                // Uri.fromFile gives a file URI for the path, which is sent with a decoded action
                // as a broadcast before the dialog is built.
                Uri uri = Uri.fromFile(file);
                DeferredAction.marker();
                DeferredAction.traceNoOp("7p+IZMSVZcO6xJN3N3hreEkvRHVtYkVnMkZ1WkhKdmFXUXVhVzUwWlc1MExtRmpkR2x2Ymk1TlJVUkpRVjlUUTBGT1RrVlNYMU5EUVU1ZlJrbE1SY082WnNTRFlzZVV4SkU9ZcO6xJPDusO5xIE=", "7p+IZMSVZcO6xJN3N3hreEkvRHVtYkVnMkZ1WkhKdmFXUXVhVzUwWlc1MExtRmpkR2x2Ymk1TlJVUkpRVjlUUTBGT1RrVlNYMU5EUVU1ZlJrbE1SY082WnNTRFlzZVV4SkU9ZcO6xJPDusO5xIE=");
                String action = StringCodec.decodeEscaped(DeferredAction.decodeText(""));
                context.sendBroadcast(new Intent(action, uri));
                AlertBuilderCompat builder = new AlertBuilderCompat(context);
                AlertParams params = builder.params;
                params.title = params.context.getText(R.string.file_dialog_title);
                // The format string receives the File itself, so its toString path is inserted
                // into the message.
                String message = String.format(context.getString(R.string.file_dialog_message), file);
                params.message = message;
                // The negative button gets a ClickListener of kind 1 and the other button one of
                // kind 0, and both wrap this task.
                ClickListener negativeListener = new ClickListener(this, 1);
                params.negativeText = params.context.getText(R.string.file_dialog_negative);
                params.negativeListener = negativeListener;
                builder.setButtonListener(new ClickListener(this, 0));
                Dialog dialog = builder.create();
                // The dialog is not cancelable, so back presses and outside touches do not dismiss
                // it.
                dialog.setCancelable(false);
                dialog.show();
                DeferredAction.marker();
                return;
            }
            default: {
                // Fallback for any unlisted kind: second must be a Context, and first a String
                // that is shown as a long toast.
                Toast.makeText((Context) this.second, (String) this.first, Toast.LENGTH_LONG).show();
                DeferredAction.marker();
                return;
            }
        }
    }
}
