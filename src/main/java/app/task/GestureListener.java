package app.task;

import android.view.MotionEvent;
import android.view.View;

// Gives the page focus on touch and lets the touch go on.
public final class GestureListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public GestureListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (!view.hasFocus()) {
            view.requestFocus();
        }
        // false leaves the touch unconsumed, so the view still scrolls and clicks.
        return false;
    }
}
