package dialog;

import android.content.Context;
import android.content.DialogInterface;

// The parts of an alert dialog.
public final class AlertParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;

    /**
     * Only context is fixed; the other parts stay null until a caller sets them.
     */
    public AlertParams(Context context) {
        this.context = context;
    }
}
