package config;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

// The app's settings.
public final class AppConfig {
    public static String homeUrl = "https://www.example.com/";
    public static boolean x5 = false;
    public static boolean clearClipboard = false;
    public static String userAgent = "";
    public static boolean cacheEnabled = true;
    public static boolean fullscreen = false;
    public static String statusBarColor = "";
    public static String customScript = "";
    public static boolean extraScriptEnabled = false;
    public static boolean customViewDisabled = false;
    public static String orientationMode = "portrait";
    public static boolean showPopupOnVideo = false;
    public static String inAppUrlPatterns = "";
    public static boolean injectionDisabled = false;
    public static SharedPreferences prefs;

    // Writes the bytes of a Base64 text to a file.
    public static void copyFile(String base64, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The whole decoded content is held in memory; the file is truncated on open, so bad
            // Base64 leaves it empty.
            out.write(Base64.decode(base64, Base64.DEFAULT));
        }
    }

    public static String formatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        // Stops at TB, so larger sizes stay in TB; negative sizes skip the loop, giving "-5 B".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // "0.##" keeps up to two decimals and drops trailing zeros: 1536 gives "1.5 KB", 1023
        // gives "1023 B".
        return new DecimalFormat("0.##").format(size) + " " + units[unit];
    }
}
