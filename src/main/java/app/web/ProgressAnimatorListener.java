package app.web;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

// Kind 0 watches a WebViewSetup's bar, kind 1 a WebViewController's: a run that ends at 100 hides it.
public final class ProgressAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object owner;

    public ProgressAnimatorListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        ProgressBar progressBar = kind == 0 ? ((WebViewSetup) owner).progressBar : ((WebViewController) owner).progressBar;
        // Cancelled runs end here too. The bar stays visible unless the progress has reached 100,
        // e.g. a run cut off at 97 leaves it shown.
        if (progressBar.getProgress() == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
