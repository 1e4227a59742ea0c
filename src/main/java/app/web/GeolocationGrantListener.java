package app.web;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

// Grants the page's origin its location.
public final class GeolocationGrantListener implements DialogInterface.OnClickListener {
    public final X5ChromeClient client;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public GeolocationGrantListener(X5ChromeClient client, GeolocationPermissionsCallback callback, String origin) {
        this.client = client;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // allow is true and retain is false, so this origin is asked again on its next request.
        callback.invoke(origin, true, false);
    }
}
