package app.task;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

// A PopupWindow of a content view, shown at its anchor.
public final class OverlayPopup {
    public final View anchor;
    private final PopupWindow window;

    public OverlayPopup(View anchor, View content) {
        this.anchor = anchor;
        this.window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * True only while the popup is on screen.
     */
    public boolean isReady() {
        return window.isShowing();
    }

    /**
     * Focus and outside-touch settings are applied before showing, since PopupWindow reads them
     * when it shows.
     */
    public void show(int x, int y, boolean focusable, boolean outsideTouchable) {
        window.setFocusable(focusable);
        window.setOutsideTouchable(outsideTouchable);
        window.showAsDropDown(anchor, x, y);
    }
}
