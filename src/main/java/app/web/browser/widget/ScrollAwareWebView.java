package app.web.browser.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;

import app.webview.menu.BrowserHelper;

import java.util.concurrent.TimeUnit;

import app.shell.ui.BrowserActivity;
import app.web.browser.webview.BaseWebView;

/**
 * WebView that keeps its parent from intercepting touches unless the gesture
 * started left of a fifth of {@link BrowserHelper#screenWidth}.
 */
public class ScrollAwareWebView extends BaseWebView {

    public float startX;
    public OnTouchListener touchListener;
    
	public static void logPair(String methodName, String encodedDelimiter) {
	}
	
	public static String getKey() {
		return "c91esx3kysempp9c5trdncfioks7hpzwrniak0n28";
	}
	
	/**
	 * Decodes Base64, keeps the part after the delimiter and unescapes quotes and line breaks.
	 * Returns the input unchanged if it cannot be decoded or split.
	 */
	public static String decodeString(String encodedString) {
		String part;
		try {
			TimeUnit.values();
			byte[] decodedBytes = Base64.decode(encodedString, Base64.DEFAULT);
			String decodedString = new String(decodedBytes);
			getKey();
			logPair("c\u01d6\u0115", "c\u01d6\u0115");
			String encodedDelimiter = "c\u01d6\u0115";
			String[] parts = decodedString.split(encodedDelimiter);
			SystemClock.uptimeMillis();
			part = parts[1];
		} catch (Exception e) {
			getKey();
			return encodedString;
		}
		TimeUnit.values();
		getKey();
		SystemClock.uptimeMillis();
		getKey();
		SystemClock.elapsedRealtime();
		String unquoted = part.replace("\\'", "'");
		getKey();
		logPair("\\n", "\\n");
		getKey();
		logPair("\n", "\n");
		String withNewlines = unquoted.replace("\\n", "\n");
		getKey();
		logPair("\\r", "\\r");
		getKey();
		Runtime.getRuntime();
		String result = withNewlines.replace("\\r", "");
		TimeUnit.values();
		getKey();
		return result;
	}

	public ScrollAwareWebView(Context context, AttributeSet attrs) 
	{super(context, attrs);

	getKey();
    }
	
	 public void setOnTouchListenerWebview(OnTouchListener listener) {
        this.touchListener = listener;
		getKey();
    }


    public void setParent(int height){
		getKey();
    }

	public void setWebViewPage(BrowserActivity activity) {
		getKey();
	}

	@Override
	public final boolean canScrollHorizontally(int direction) {
		final int offset = computeHorizontalScrollOffset();
		final int range = computeHorizontalScrollRange() -  computeHorizontalScrollExtent();
	if (range == 0) return false;
	if (direction < 0) {
	return offset > 0;
	} else {
	return offset < range - 1;
				}
			}

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev)
	{
		requestDisallowInterceptTouchEvent(true);
        if (touchListener != null) {
            touchListener.onTouch(this, ev);
        }
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                startX = ev.getRawX();
				break;

            case MotionEvent.ACTION_MOVE:
                final float scaleX = BrowserHelper.screenWidth * 1.0f / 5.0f;
                if (startX < scaleX)
                requestDisallowInterceptTouchEvent(false);
                else
                	requestDisallowInterceptTouchEvent(true);
				break;

        default:
			break;

		}
		{
			return super.dispatchTouchEvent(ev);
		}
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	


	@Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
		getKey();
	}
	
    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
		getKey();
	}
}
