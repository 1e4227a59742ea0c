package app.task;

import android.view.View;

import widget.WindowHandle;

// A view's state: its window handle, the popup it shows and the action waiting to run.
public final class ViewState {
    public WindowHandle handle;
    public View view;
    public OverlayPopup shownPopup;
    /**
     * Every field starts null until something sets it.
     */
    public Runnable pending;
}
