package app.webview;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Base64;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.shell.ui.BrowserActivity;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {
    public final BrowserActivity activity;

    // Returns a constant marker string; has no other effect.
    public static String dummy2() {
        return "kaivl2n1q8rj8wfaz8ul57xxaspzp548fxndutt";
    }

    public static void dummyAction(String param0, String param1) {
    }

    public CancelDialogListener(BrowserActivity browserActivity) {
        this.activity = browserActivity;
        dummy2();
    }

    // Base64-decodes the payload, keeps the part after the marker and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodePayload(String payload) {
        String str;
        try {
            Collections.emptySet();
            byte[] decode = Base64.decode(payload, 0);
            Collections.emptyList();
            String str2 = new String(decode);
            dummy2();
            String[] split = str2.split("c\u01d6\u010d");
            Executors.defaultThreadFactory();
            str = split[1];
        } catch (Exception unused) {
            dummy2();
            return payload;
        }
        Resources.getSystem();
        dummy2();
        Calendar.getInstance();
        dummy2();
        dummyAction("'", "'");
        String replace = str.replace("\\'", "'");
        System.nanoTime();
        dummy2();
        dummyAction("\\n", "\\n");
        dummy2();
        Thread.currentThread();
        String withNewlines = replace.replace("\\n", "\n");
        dummy2();
        ViewConfiguration.getPressedStateDuration();
        dummy2();
        dummyAction("", "");
        String result = withNewlines.replace("\\r", "");
        dummy2();
        return result;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.cancelFileChooser();
        dummy2();
    }
}
