package media;

import android.content.Context;

import java.io.File;

import app.task.DeferredAction;

// Announces a saved file and offers to open it.
public final class MediaScanner {
    public static void scanFile(Context context, File file) {
        // Runs now on the calling thread, with the file first and the context last.
        new DeferredAction(file, 12, context).run();
    }
}
