package app.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableStringBuilder;

// An AlertDialog of the parts that are set: title, message, a message in HTML, two buttons.
public final class MessageDialog {
    public final Context context;
    public String title;
    public String message;
    public String htmlMessage;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;

    public MessageDialog(Context context) {
        this.context = context;
    }

    public final void show() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (message != null) {
            text.append(message);
        }
        if (htmlMessage != null) {
            // The HTML part starts on a new line only when a plain message precedes it, so an
            // HTML-only dialog has no leading blank line.
            text.append(text.length() > 0 ? "\n" : "").append(Html.fromHtml(htmlMessage, Html.FROM_HTML_MODE_LEGACY));
        }
        // Each button is added only when its text is set, and a listener alone adds no button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(text);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        if (negativeListener != null) {
            // leaving the dialog answers as its negative button does
            builder.setOnCancelListener(dialog -> negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
        }
        // Builds and shows the dialog in one step, so it must be called on the UI thread.
        builder.show();
    }
}
