package app.shell.ui;

import android.app.Application;
import android.content.Context;

public final class AppInitializer extends Application {
    public static Context context;
    public static boolean enabled;
    public static boolean initialized;

    @Override
    public final void onCreate() {
        super.onCreate();
        // The application itself, kept statically for code with no activity at hand.
        context = this;
    }
}
