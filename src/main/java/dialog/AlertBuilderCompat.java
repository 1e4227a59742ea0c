package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

// Builds an AlertDialog from its params and an OK button.
public final class AlertBuilderCompat {
    public final AlertParams _params;
    private DialogInterface.OnClickListener positiveListener;

    public AlertBuilderCompat(Context context) {
        this._params = new AlertParams(context);
    }

    public void setButtonListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
    }

    public Dialog create() {
        return new AlertDialog.Builder(_params.context)
                .setTitle(_params.title)
                .setMessage(_params.message)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(_params.negativeText, _params.negativeListener)
                .create();
    }
}
