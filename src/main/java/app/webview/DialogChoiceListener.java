package app.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.shell.ui.BrowserActivity;
import app.shell.ui.StringCodec;
import androidx.core.app.ActivityCompat;
import toast.Toaster;

/**
 * One listener serves several dialogs, and action picks what a click does. 0 starts an activity
 * for a decoded action, 1 only dismisses, 2 asks for the upload permissions, 3 answers the file
 * chooser, 4 does nothing, and any other value finishes the activity.
 */
public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int action;
    public final BrowserActivity activity;

    public DialogChoiceListener(BrowserActivity browserActivity, int i) {
        this.action = i;
        this.activity = browserActivity;
        dummy2();
    }

    // Returns a constant marker string; has no other effect.
    public static String dummy2() {
        return "csddibqwkupkzuoqcxbu6a8dlxo82mdpdmnp9";
    }

    public static void dummyAction(String param0, String param1) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
        case 0:
            dialogInterface.dismiss();
            dummy2();
            String intentAction = StringCodec.decodeEscaped(decodePayload(""));
            this.activity.startActivity(new Intent(intentAction));
            dummy2();
            break;
        case 1:
            dialogInterface.dismiss();
            dummy2();
            break;
        case 2:
            dialogInterface.dismiss();
            // The permission result comes back to the activity under request code 1.
            ActivityCompat.requestPermissions(this.activity, BrowserActivity.uploadPermissions, 1);
            dummy2();
            break;
        case 3:
            // Choice 0 targets a new file in filesDir, with result code 11. Choices 1 and 2 open a
            // chooser with result code 10000. Any choice above 2 starts nothing.
            if (i != 0) {
                dummy2();
                String chooserTitle = StringCodec.decodeEscaped(decodePayload(""));
                if (i == 1) {
                    dummy2();
                    dummyAction("ZMWrxIdlx5zEg1pHTEVoOE82WnNTRFlXNWtjbTlwWkM1cGJuUmxiblF1WVdOMGFXOXVMa2RGVkY5RFQwNVVSVTVVdzdwbXhJUEhtc2VZeEljPWXHnMSDw7phxIk=", "ZMWrxIdlx5zEg1pHTEVoOE82WnNTRFlXNWtjbTlwWkM1cGJuUmxiblF1WVdOMGFXOXVMa2RGVkY5RFQwNVVSVTVVdzdwbXhJUEhtc2VZeEljPWXHnMSDw7phxIk=");
                    String decodedAction = StringCodec.decodeEscaped(decodePayload(""));
                    Intent intent = new Intent(decodedAction);
                    dummy2();
                    intent.addCategory(StringCodec.decodeEscaped(decodePayload("")));
                    dummy2();
                    dummyAction("x5rDusSLZcecxIN4NVpqeEl2RHVtYkVnMmx0WVdkbEx5ckR1bWJFZzhlY3c3ckVpdz09ZcecxIPDvMeaxI0=", "x5rDusSLZcecxIN4NVpqeEl2RHVtYkVnMmx0WVdkbEx5ckR1bWJFZzhlY3c3ckVpdz09ZcecxIPDvMeaxI0=");
                    String mimeType = StringCodec.decodeEscaped(decodePayload(""));
                    intent.setType(mimeType);
                    // Both chooser branches share request code 10000, so the result handler cannot
                    // tell them apart by code.
                    this.activity.startActivityForResult(Intent.createChooser(intent, chooserTitle), 10000);
                } else if (i == 2) {
                    dummy2();
                    String pickAction = StringCodec.decodeEscaped(decodePayload(""));
                    Intent intent = new Intent(pickAction);
                    dummy2();
                    dummyAction("*/*", "*/*");
                    intent.setType("*/*");
                    this.activity.startActivityForResult(Intent.createChooser(intent, chooserTitle), 10000);
                }
            } else {
                dummy2();
                dummyAction("Y2PEjWXHnMSDWnNlWXhJM0R1bWJFZzJGdVpISnZhV1F1YldWa2FXRXVZV04wYVc5dUxrbE5RVWRGWDBOQlVGUlZVa1hEdW1iRWc4TzV3N25FalE9PWXHnMSDYWTEjw==", "Y2PEjWXHnMSDWnNlWXhJM0R1bWJFZzJGdVpISnZhV1F1YldWa2FXRXVZV04wYVc5dUxrbE5RVWRGWDBOQlVGUlZVa1hEdW1iRWc4TzV3N25FalE9PWXHnMSDYWTEjw==");
                String subaction = StringCodec.decodeEscaped(decodePayload(""));
                File filesDir = this.activity.getFilesDir();
                long currentTimeMillis = System.currentTimeMillis();
                dummy2();
                // The name starts with the current time in milliseconds, so repeated choices get
                // distinct files.
                String label = currentTimeMillis + StringCodec.decodeEscaped(decodePayload(""));
                File imageFile = new File(filesDir, label);
                // A missing file only gets its parent folders created. An existing file of the
                // same name is deleted first.
                if (!imageFile.exists()) {
                    imageFile.getParentFile().mkdirs();
                } else if (imageFile.exists()) {
                    imageFile.delete();
                }
                try {
                    Intent intent2 = new Intent(subaction);
                    String packageName = this.activity.getPackageName();
                    dummy2();
                    dummyAction("ZcO6xJFlx5zEg3g1ekhsc1NSdzdwbXhJTXVabWxzWlZCeWIzWnBaR1Z5dzdwbXhJUEZxMkxFa1E9PWXHnMSD7p+IxavEkw==", "ZcO6xJFlx5zEg3g1ekhsc1NSdzdwbXhJTXVabWxzWlZCeWIzWnBaR1Z5dzdwbXhJUEZxMkxFa1E9PWXHnMSD7p+IxavEkw==");
                    String authority = packageName + StringCodec.decodeEscaped(decodePayload(""));
                    // getUriForFile throws if the authority's provider does not cover this file,
                    // and that failure is handled by the catch below.
                    Uri imageUri = FileProvider.getUriForFile(this.activity, authority, imageFile);
                    // This is kept on the activity so the result for request code 11 can find the
                    // file.
                    this.activity.cameraUri = imageUri;
                    dummy2();
                    dummyAction("7p+Ix5rEk2XHnMSDdzdsbHhKUER1bWJFZzI5MWRIQjFkTU82WnNTRFpzZWF4Sk09ZcecxIPHmO6fiMSV", "7p+Ix5rEk2XHnMSDdzdsbHhKUER1bWJFZzI5MWRIQjFkTU82WnNTRFpzZWF4Sk09ZcecxIPHmO6fiMSV");
                    String extraName = StringCodec.decodeEscaped(decodePayload(""));
                    intent2.putExtra(extraName, imageUri);
                    this.activity.startActivityForResult(intent2, 11);
                } catch (Exception e) {
                    Toaster.show(this.activity, e.getMessage());
                    this.activity.cancelFileChooser();
                }
            }
            dummy2();
            break;
        case 4:
            dummy2();
            break;
        default:
            this.activity.finish();
            dummy2();
            break;
        }
    }

    // Base64-decodes the payload, keeps the part after the marker and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodePayload(String payload) {
        String str;
        try {
            VelocityTracker.obtain();
            byte[] decode = Base64.decode(payload, 0);
            ViewConfiguration.getPressedStateDuration();
            String str2 = new String(decode);
            dummy2();
            dummyAction("e\u01dc\u0103", "e\u01dc\u0103");
            // Without the marker there is no element 1. The index error is caught, and the input
            // comes back unchanged, as it does for input that is not valid Base64.
            String[] split = str2.split("e\u01dc\u0103");
            SystemClock.uptimeMillis();
            str = split[1];
        } catch (Exception unused) {
            dummy2();
            return payload;
        }
        ViewConfiguration.getPressedStateDuration();
        dummy2();
        TimeUnit.values();
        dummy2();
        dummyAction("'", "'");
        // Each two-character escape is replaced in turn: \' becomes a quote, \n becomes a line
        // break, and \r is dropped, so x\'y\r\n ends as x'y followed by a line break.
        String replace = str.replace("\\'", "'");
        Executors.defaultThreadFactory();
        dummy2();
        Collections.emptySet();
        dummy2();
        dummyAction("\n", "\n");
        String withNewlines = replace.replace("\\n", "\n");
        Locale.getDefault();
        dummy2();
        dummyAction("\\r", "\\r");
        dummy2();
        TimeUnit.values();
        String result = withNewlines.replace("\\r", "");
        Runtime.getRuntime();
        dummy2();
        return result;
    }
}
