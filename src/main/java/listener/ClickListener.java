package listener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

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
            // The action holds the context in second and the file in first.
            Context context = (Context) action.second;
            // The authority is the package name, so a FileProvider with that authority must be
            // declared.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), (File) action.first);
            // The read grant lets the viewing app open the content URI.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } else {
            dialog.dismiss();
        }
    }
}
