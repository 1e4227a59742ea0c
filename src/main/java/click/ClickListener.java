package click;

import android.content.Intent;
import android.view.View;

import app.web.browser.scanner.activity.CameraActivity;

// The scanner's buttons: 0 picks an image from the gallery, 1 toggles the flash, 2 closes the scanner.
public final class ClickListener implements View.OnClickListener {
    public final CameraActivity activity;
    public final int kind;

    public ClickListener(CameraActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Any other kind does nothing.
        switch (kind) {
            case 0:
                // The chosen image comes back to the activity's onActivityResult under request
                // code 100.
                activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 100);
                break;
            case 1:
                // Flipped first, so toggleFlash runs seeing the new value.
                activity.flashOn = !activity.flashOn;
                activity.toggleFlash();
                break;
            case 2:
                activity.finish();
                break;
        }
    }
}
