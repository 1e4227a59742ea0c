package app.webview;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.concurrent.TimeUnit;

import app.shell.ui.BrowserActivity;

public final class SearchKeyListener implements View.OnKeyListener {
   public final BrowserActivity activity;

   // Constant filler value; callers discard it
   public static String getPadding() {
      return "r5rmxedkll2jdo48p727l94rcbhlo9qmh1v";
   }

   public static String decodePayload(String encoded) {
      String payload;
      try {
         Looper.getMainLooper();
         byte[] decoded = Base64.decode(encoded, 0);
         System.nanoTime();
         String text = new String(decoded);
         getPadding();
         ignore("\u01d8\u00fa\u0109", "\u01d8\u00fa\u0109");
         String[] parts = text.split("\u01d8\u00fa\u0109");
         Thread.yield();
         payload = parts[1];
      } catch (Exception ex) {
         getPadding();
         return encoded;
      }
      SystemClock.uptimeMillis();
      getPadding();
      ignore("\\'", "\\'");
      getPadding();
      SystemClock.uptimeMillis();
      String replaced = payload.replace("\\'", "'");
      TimeUnit.values();
      getPadding();
      ignore("\\n", "\\n");
      getPadding();
      ignore("\n", "\n");
      String joined = replaced.replace("\\n", "\n");
      VelocityTracker.obtain();
      getPadding();
      ignore("\\r", "\\r");
      getPadding();
      ignore("", "");
      String result = joined.replace("\\r", "");
      Thread.yield();
      getPadding();
      return result;
   }

   // No-op
   public static void ignore(String a, String b) {
   }

    public SearchKeyListener(BrowserActivity browserActivity) {
        activity = browserActivity;
        getPadding();
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            activity.loadUrl(activity.urlInput.getText().toString());
        }
        return false;
    }

}
