package app.web;

import android.animation.ValueAnimator;
import android.widget.ProgressBar;

// Kind 0 drives a WebViewSetup, kind 1 a WebViewController: the animated value becomes the progress.
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object owner;

    public ProgressUpdateListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // ValueAnimator.ofInt yields Integer values, so this unboxing cast holds.
        int value = (Integer) animator.getAnimatedValue();
        ProgressBar progressBar;
        if (kind == 0) {
            WebViewSetup setup = (WebViewSetup) owner;
            // The owner keeps the last shown value. X5ChromeClient.onProgressChanged compares
            // against it, e.g. finishing from 96 once the engine reports 40 or more.
            setup.progress = value;
            progressBar = setup.progressBar;
        } else {
            WebViewController controller = (WebViewController) owner;
            controller.progress = value;
            progressBar = controller.progressBar;
        }
        progressBar.setProgress(value);
    }
}
