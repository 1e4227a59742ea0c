package compat;

import android.app.Activity;

// Holds the activity it helps.
public final class ActivityHelper {
    public final Activity activity;

    /**
     * Keeps a strong reference to the activity for as long as the helper lives.
     */
    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
