package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import webapp.res.R;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import files.FileHasher;
import media.MediaScanner;
import config.AppConfig;

import app.shell.ui.BrowserActivity;
import app.shell.ui.StringCodec;

import toast.Toaster;

public final class DownloadTask implements Runnable {
    public DownloadTask(
            final Context context,
            final String fileName,
            final String url,
            final int flag) {

        this.flag = flag;
        this.context = context;
        this.fileName = fileName;
        this.url = url;
        marker();
    }

    // The payload follows the separator; escaped quotes and line breaks are restored.
    public static String decodeString(String input) {
        String result;
        try {
            String decoded = new String(Base64.decode(input, Base64.DEFAULT));
            result = decoded.split("d\u01dc\u0111")[1];
        } catch (Exception e) {
            marker();
            return input;
        }
        result = result.replace("\\'", "'");
        sink("\\n", "\\n");
        result = result.replace("\\n", "\n");
        sink("", "");
        result = result.replace("\\r", "");
        marker();
        return result;
    }

    public static void sink(String str1, String str2) {

    }

    // Writes the data URL payload into the download folder, naming the file when no name is given.
    @Override
    public final void run() {
        marker();
        sink("x5bDucSRZMecxJFZOGVheEpIRHVtYkVnekF4TWpNME5UWTNPRGx4ZDJWeWRIbDFhVzl3WVhOa1ptZG9hbXRzZW5oamRtSnViY082WnNTRFptUEVrUT09ZMecxJFmw7zEkw==", "x5bDucSRZMecxJFZOGVheEpIRHVtYkVnekF4TWpNME5UWTNPRGx4ZDJWeWRIbDFhVzl3WVhOa1ptZG9hbXRzZW5oamRtSnViY082WnNTRFptUEVrUT09ZMecxJFmw7zEkw==");
        String nameChars = StringCodec.decodeEscaped(decodeString(""));
        marker();
        String fileNamePrefix = StringCodec.decodeEscaped(decodeString(""));
        int flag = this.flag;
        marker();
        sink("ZMO5xIFkx5zEkVk4TzZ4SlhEdW1iRWd5OXpaR05oY21RdlVHbGpkSFZ5WlhNdnc3cG14SU5sWXNTQmTHnMSRx5rHnMSD", "ZMO5xIFkx5zEkVk4TzZ4SlhEdW1iRWd5OXpaR05oY21RdlVHbGpkSFZ5WlhNdnc3cG14SU5sWXNTQmTHnMSRx5rHnMSD");
        String folder = StringCodec.decodeEscaped(decodeString(""));
        marker();
        sink("x5hlxINkx5zEkVpHVEVnOE82WnNTRDVwYUg1THUyNWFTcTVhU243N3lNNXBxQzVwZTI1TGlONklPOTVMaUw2TDI5dzdwbXhJTml3N3JFZ3c9PWTHnMSRx5ZmxIU=", "x5hlxINkx5zEkVpHVEVnOE82WnNTRDVwYUg1THUyNWFTcTVhU243N3lNNXBxQzVwZTI1TGlONklPOTVMaUw2TDI5dzdwbXhJTml3N3JFZ3c9PWTHnMSRx5ZmxIU=");
        String outOfMemoryMessage = StringCodec.decodeEscaped(decodeString(""));
        marker();
        sink("ZmTEhWTHnMSRWWNPOHhJWER1bWJFZ3k5elpHTmhjbVF2VUdsamRIVnlaWFBEdW1iRWc4ZVc3cCtJeElVPWTHnMSRY2HEhw==", "ZmTEhWTHnMSRWWNPOHhJWER1bWJFZ3k5elpHTmhjbVF2VUdsamRIVnlaWFBEdW1iRWc4ZVc3cCtJeElVPWTHnMSRY2HEhw==");
        String downloadFolder = StringCodec.decodeEscaped(decodeString(""));
        marker();
        marker();
        sink(";", ";");
        String url = this.url;
        marker();
        sink(".", ".");
        marker();
        sink("w7zHlMSHZMecxJFZY081eElmRHVtYkVnK2FXaCtTN3R1V1FqZVM0amVhdG8rZWhyc082WnNTRHg1eGl4SWM9ZMecxJHHlMO5xIk=", "w7zHlMSHZMecxJFZY081eElmRHVtYkVnK2FXaCtTN3R1V1FqZVM0amVhdG8rZWhyc082WnNTRHg1eGl4SWM9ZMecxJHHlMO5xIk=");
        String invalidUrlMessage = StringCodec.decodeEscaped(decodeString(""));
        marker();
        sink("Y2TEiWTHnMSRdzdwaHhJbkR1bWJFZzJGdVpISnZhV1F1Y0dWeWJXbHpjMmx2Ymk1U1JVRkVYMFZZVkVWU1RrRk1YMU5VVDFKQlIwWER1bWJFZzJiRHVzU0pkx5zEkWbHlMSL", "Y2TEiWTHnMSRdzdwaHhJbkR1bWJFZzJGdVpISnZhV1F1Y0dWeWJXbHpjMmx2Ymk1U1JVRkVYMFZZVkVWU1RrRk1YMU5VVDFKQlIwWER1bWJFZzJiRHVzU0pkx5zEkWbHlMSL");
        String readPermission = StringCodec.decodeEscaped(decodeString(""));
        marker();
        String fileName = this.fileName;
        marker();
        sink("x5TDusSLZMecxJFac1dyeEl2RHVtYkVnK2FXaCtTN3R1UzRpK2k5dmVXa3NlaTBwY082WnNTRHg1cnVuNGpFaXc9PWTHnMSRY8eUxI0=", "x5TDusSLZMecxJFac1dyeEl2RHVtYkVnK2FXaCtTN3R1UzRpK2k5dmVXa3NlaTBwY082WnNTRHg1cnVuNGpFaXc9PWTHnMSRY8eUxI0=");
        String failedToDownloadMessage = StringCodec.decodeEscaped(decodeString(""));
        Context context = this.context;
        marker();
        sink("YWHEjWTHnMSRN3ArSTdwK0l4STNEdW1iRWcyRnVaSEp2YVdRdWNHVnliV2x6YzJsdmJpNVhVa2xVUlY5RldGUkZVazVCVEY5VFZFOVNRVWRGdzdwbXhJTm1Zc1NOZMecxJFix5bEjw==", "YWHEjWTHnMSRN3ArSTdwK0l4STNEdW1iRWcyRnVaSEp2YVdRdWNHVnliV2x6YzJsdmJpNVhVa2xVUlY5RldGUkZVazVCVEY5VFZFOVNRVWRGdzdwbXhJTm1Zc1NOZMecxJFix5bEjw==");
        String writePermission = StringCodec.decodeEscaped(decodeString(""));
        marker();
        marker();
        sink("Y8WrxI9kx5zEkVlzZWF4SS9EdW1iRWd5NTBlSFREdW1iRWcyUm14STg9ZMecxJHHmMeUxJE=", "Y8WrxI9kx5zEkVlzZWF4SS9EdW1iRWd5NTBlSFREdW1iRWcyUm14STg9ZMecxJHHmMeUxJE=");
        String genericSuffix = StringCodec.decodeEscaped(decodeString(""));
        switch (flag) {
            case 0:
                try {
                    if (Build.VERSION.SDK_INT > 21 && ContextCompat.checkSelfPermission(context, writePermission) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{readPermission, writePermission}, 1);
                    }

                    if (((BrowserActivity) context).checkStoragePermission()) {
                        if (fileName.equals("")) {
                            String mimeType = url.substring(0, url.indexOf(";")).substring(url.indexOf(":") + 1);
                            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                            String fileExtension1 = mimeTypeMap.getExtensionFromMimeType(mimeType);
                            if (fileExtension1 == null) {
                                Toaster.show(context, invalidUrlMessage);
                                return;
                            }

                            Random random = new Random();
                            StringBuilder randomPart = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                randomPart.append(nameChars.charAt(random.nextInt(36)));
                            }
                            fileName = (new StringBuilder()).append(new StringBuilder(fileNamePrefix).append(randomPart).toString())
                                    .append(".").append(fileExtension1).toString();
                        }

                        if (fileName.contains(".")) {
                            if (url.contains(",")) {
                                try {
                                    url = url.substring(url.indexOf(",") + 1);
                                } catch (OutOfMemoryError e) {
                                    Toaster.show(context, outOfMemoryMessage);
                                    return;
                                }
                            }

                            File directory = new File(downloadFolder);
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }

                            String path = folder + fileName;
                            if (!isInsideFolder(folder, path)) {
                                Toaster.show(context, invalidUrlMessage);
                                return;
                            }
                            AppConfig.copyFile(url, path);
                            if (path.endsWith(genericSuffix)) {
                                String renamedPath = path.replace(genericSuffix, "." + FileHasher.hash(new File(path)));
                                new File(path).renameTo(new File(renamedPath));
                                path = renamedPath;
                            }

                            Toaster.show(context, String.format(context.getString(R.string.download_saved), path));
                            MediaScanner.scanFile(context, new File(path));
                        } else {
                            Toaster.show(context, invalidUrlMessage);
                        }
                    }
                } catch (Exception e) {
                    Toaster.show(context, failedToDownloadMessage);
                }

                marker();
                break;
            default:
                try {
                    if (Build.VERSION.SDK_INT > 21 && ContextCompat.checkSelfPermission(context, writePermission) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{readPermission, writePermission}, 1);
                    }

                    if (((BrowserActivity) context).checkStoragePermission()) {
                        if (fileName.equals("")) {
                            String mimeType = url.substring(0, url.indexOf(";")).substring(url.indexOf(":") + 1);
                            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                            String fileExtension1 = mimeTypeMap.getExtensionFromMimeType(mimeType);
                            if (fileExtension1 == null) {
                                Toaster.show(context, invalidUrlMessage);
                                return;
                            }

                            Random random = new Random();
                            StringBuilder randomPart = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                randomPart.append(nameChars.charAt(random.nextInt(36)));
                            }
                            fileName = (new StringBuilder()).append(new StringBuilder(fileNamePrefix).append(randomPart).toString())
                                    .append(".").append(fileExtension1).toString();
                        }

                        if (fileName.contains(".")) {
                            if (url.contains(",")) {
                                try {
                                    url = url.substring(url.indexOf(",") + 1);
                                } catch (OutOfMemoryError e) {
                                    Toaster.show(context, outOfMemoryMessage);
                                    return;
                                }
                            }

                            File directory = new File(downloadFolder);
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }

                            String path = folder + fileName;
                            if (!isInsideFolder(folder, path)) {
                                Toaster.show(context, invalidUrlMessage);
                                return;
                            }
                            AppConfig.copyFile(url, path);
                            if (path.endsWith(genericSuffix)) {
                                String renamedPath = path.replace(genericSuffix, "." + FileHasher.hash(new File(path)));
                                new File(path).renameTo(new File(renamedPath));
                                path = renamedPath;
                            }

                            Toaster.show(context, String.format(context.getString(R.string.download_saved), path));
                            MediaScanner.scanFile(context, new File(path));
                        } else {
                            Toaster.show(context, invalidUrlMessage);
                        }
                    }
                } catch (Exception e) {
                    Toaster.show(context, failedToDownloadMessage);
                }

                marker();
        }

    }

    private static boolean isInsideFolder(String folder, String path) throws IOException {
        File base = new File(folder + "x").getCanonicalFile().getParentFile();
        String basePath = base == null ? "" : base.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return new File(path).getCanonicalPath().startsWith(basePath);
    }

    public static String marker() {
        return "kdbrzn0l35h6y774qgdr856ixmqao75hqrvg5i33";
    }

    public final Context context;
    public final String fileName;

    public final int flag;
    public final String url;

}
