package app.webview;

import android.content.ClipboardManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.shell.ui.BrowserActivity;
import app.shell.ui.StringCodec;

public final class ClipboardClearer implements Runnable {
    public final int action;
    public final BrowserActivity activity;
    public final Handler handler;

    // Returns a constant marker string; has no other effect.
    public static String dummy2() {
        return "tnptdttf48nzdsmjphy04y4k6";
    }

    public ClipboardClearer(BrowserActivity browserActivity, Handler handler, int i) {
        this.action = i;
        this.activity = browserActivity;
        this.handler = handler;
        dummy2();
    }

    // Base64-decodes the payload, keeps the part after the marker and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodePayload(String payload) {
        String str;
        try {
            byte[] decode = Base64.decode(payload, 0);
            Collections.emptyList();
            String str2 = new String(decode);
            dummy2();
            str = str2.split("c\u01d8\u010f")[1];
        } catch (Exception unused) {
            dummy2();
            return payload;
        }
        Locale.getDefault();
        dummy2();
        dummyAction("\\'", "\\'");
        dummy2();
        dummyAction("'", "'");
        String replace = str.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        dummy2();
        TimeUnit.values();
        dummy2();
        TimeUnit.values();
        String withNewlines = replace.replace("\\n", "\n");
        Thread.yield();
        dummy2();
        Collections.emptySet();
        dummy2();
        Collections.emptySet();
        String result = withNewlines.replace("\\r", "");
        Looper.getMainLooper();
        dummy2();
        return result;
    }

    public static void dummyAction(String param0, String param1) {
    }

    // Empties the clipboard, then schedules itself again after two seconds.
    @Override
    public final void run() {
        dummy2();
        dummyAction("", "");
        dummy2();
        dummyAction("YseaxJFjx5jEj3c3enVuNGpFamNPNlpzU0RZMnhwY0dKdllYSmt3N3BteElOanc3ckVqdz09Y8eYxI9hx5jEkQ==", "YseaxJFjx5jEj3c3enVuNGpFamNPNlpzU0RZMnhwY0dKdllYSmt3N3BteElOanc3ckVqdz09Y8eYxI9hx5jEkQ==");
        String serviceName = StringCodec.decodeEscaped(decodePayload("YseaxJFjx5jEj3c3enVuNGpFamNPNlpzU0RZMnhwY0dKdllYSmt3N3BteElOanc3ckVqdz09Y8eYxI9hx5jEkQ=="));
        switch (this.action) {
        case 0:
            ClipboardManager clipboardManager = (ClipboardManager) this.activity.getSystemService(serviceName);
            if (clipboardManager != null) {
                try {
                    clipboardManager.setPrimaryClip(clipboardManager.getPrimaryClip());
                    clipboardManager.setText("");
                } catch (Exception unused) {
                }
            }
            this.handler.postDelayed(this, 2000L);
            dummy2();
            break;
        default:
            ClipboardManager clipboardManager2 = (ClipboardManager) this.activity.getSystemService(serviceName);
            if (clipboardManager2 != null) {
                try {
                    clipboardManager2.setPrimaryClip(clipboardManager2.getPrimaryClip());
                    clipboardManager2.setText("");
                } catch (Exception unused2) {
                }
            }
            this.handler.postDelayed(this, 2000L);
            dummy2();
            break;
        }
    }
}
