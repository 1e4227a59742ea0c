package app.web;

import android.content.DialogInterface;
import com.tencent.smtt.export.external.interfaces.JsResult;

// Kinds 1 and 3 confirm the page's dialog, 0 and 2 cancel it.
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public JsResultListener(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The page waits for exactly one answer. which is ignored; kind alone picks confirm or
        // cancel.
        if (kind == 1 || kind == 3) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
