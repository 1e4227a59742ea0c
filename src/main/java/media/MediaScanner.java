package media;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

// Tells the media store about a saved file.
public final class MediaScanner {
    public static int scanFlag;

    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()}, null, null);
    }
}
