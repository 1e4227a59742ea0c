package app.web.browser.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import app.task.GestureListener;
import app.webview.menu.BrowserHelper;

import java.util.Calendar;

import app.shell.ui.BrowserActivity;

/**
 * Clickable WebView that keeps its parent from intercepting touches unless the
 * gesture started left of a fifth of {@link BrowserHelper#screenWidth}.
 */

public class WebPageView extends WebView {

	public float startX;
	public OnTouchListener touchListener;
	public static  void logPair(String methodName, String encodedDelimiter) {

	}

	public static  String getKey() {
		return "abbv5pxepynn2501";
	}
	
	/**
	 * Decodes Base64, keeps the part after the delimiter and unescapes quotes and line breaks.
	 * Returns the input unchanged if it cannot be decoded or split.
	 */
	public static  String decodeString(String encodedString) {
		String part;
		try {
			byte[] decodedBytes = Base64.decode(encodedString, 0);
			String decodedString = new String(decodedBytes);
			getKey();
			logPair("b\u01da\u0101", "b\u01da\u0101");
			String encodedDelimiter = "b\u01da\u0101";
			String[] parts = decodedString.split(encodedDelimiter);
			ViewConfiguration.getPressedStateDuration();
			part = parts[1];
		} catch (Exception e) {
			getKey();
			return encodedString;
		}
		Thread.yield();
		getKey();
		logPair("\\'", "\\'");
		getKey();
		logPair("'", "'");
		String unquoted = part.replace("\\'", "'");
		Parcel.obtain();
		getKey();
		Runtime.getRuntime();
		getKey();
		logPair("\n", "\n");
		String withNewlines = unquoted.replace("\\n", "\n");
		Calendar.getInstance();
		getKey();
		Thread.yield();
		getKey();
		String result = withNewlines.replace("\\r", "");
		getKey();
		return result;
	}

	@SuppressLint("ClickableViewAccessibility")
	public WebPageView(Context context, AttributeSet attrs) {super(context, attrs);

	setClickable(true);
	GestureListener gestureListener = new GestureListener(2,this);
	setOnTouchListener(gestureListener);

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
