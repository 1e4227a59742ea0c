package listener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import app.task.DeferredAction;

// The saved-file dialog's buttons: 0 opens the file, 1 dismisses.
public final class ClickListener implements DialogInterface.OnClickListener {
    private final DeferredAction action;
    private final int kind;

    public ClickListener(DeferredAction action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            ((Context) action.second).startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromFile((File) action.first)));
        } else {
            dialog.dismiss();
        }
    }
}
