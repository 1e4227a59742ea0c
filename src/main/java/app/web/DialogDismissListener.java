package app.web;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final X5ChromeClient client;

    public DialogDismissListener(int kind, X5ChromeClient client) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Whichever button was pressed, this only closes the dialog.
        dialog.dismiss();
    }
}
