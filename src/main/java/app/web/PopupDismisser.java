package app.web;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

// Dismisses a popup a few seconds after start(), on the UI thread.
public final class PopupDismisser {
    public final PopupWindow popup;

    public PopupDismisser(PopupWindow popup) {
        this.popup = popup;
    }

    public final void start() {
        // Three seconds later. Dismissing a popup that is already closed does nothing.
        new Handler(Looper.getMainLooper()).postDelayed(popup::dismiss, 3000L);
    }
}
