// Stands in for the downloader library's task: fetches a URL over HTTP(S) into a file on a background thread, reporting on the main thread.
package download;

import android.os.Looper;

import downloader.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DownloadTask {
    private final String url;
    public final String path;
    public final boolean pathAsDirectory;
    public String filename;
    public final Transfer handler = new Transfer();

    public DownloadTask(String url, String path, boolean pathAsDirectory) {
        this.url = url;
        this.path = path;
        this.pathAsDirectory = pathAsDirectory;
        if (!pathAsDirectory) filename = new File(path).getName();
    }

    public void start(DownloadListener listener) {
        android.os.Handler main = new android.os.Handler(Looper.getMainLooper());
        main.post(listener::onPending);
        new Thread(() -> {
            main.post(listener::onStarted);
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = conn.getInputStream()) {
                    if (pathAsDirectory) filename = nameOf(conn);
                    File file = pathAsDirectory ? new File(path, filename) : new File(path);
                    file.getParentFile().mkdirs();
                    int total = conn.getContentLength();
                    main.post(listener::onConnected);
                    try (OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        long begin = System.currentTimeMillis(), last = 0;
                        int soFar = 0;
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            soFar += n;
                            long now = System.currentTimeMillis();
                            handler.monitor.speed = soFar * 1000L / 1024 / Math.max(1, now - begin);
                            if (now - last >= 200) {
                                last = now;
                                int done = soFar;
                                main.post(() -> listener.onProgress(this, done, total));
                            }
                        }
                    }
                }
                main.post(() -> listener.onCompleted(this));
            } catch (Exception e) {
                main.post(listener::onWarn);
            }
        }).start();
    }

    // The name from Content-Disposition, or else the last segment of the (redirected) URL's path.
    private static String nameOf(HttpURLConnection conn) {
        String disposition = conn.getHeaderField("Content-Disposition");
        Matcher m = Pattern.compile("filename=\"?([^\";]+)").matcher(disposition == null ? "" : disposition);
        return new File(m.find() ? m.group(1) : conn.getURL().getPath()).getName();
    }

    // The running transfer; its monitor keeps the speed in KB/s.
    public static final class Transfer {
        public final Monitor monitor = new Monitor();
    }

    public static final class Monitor {
        public long speed;
    }
}
