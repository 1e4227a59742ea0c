package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

// Builds an AlertDialog from its params and an OK button.
public final class AlertBuilderCompat {
    public final AlertParams params;
    private DialogInterface.OnClickListener positiveListener;

    public AlertBuilderCompat(Context context) {
        this.params = new AlertParams(context);
    }

    public void setButtonListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
    }

    /**
     * Params are read now, so later changes don't reach this dialog; the OK button shows even with
     * no listener.
     */
    public Dialog create() {
        return new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(params.negativeText, params.negativeListener)
                .create();
    }
}
