package app.web.browser.scanner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

// The viewfinder: a square frame in the middle of the preview.
public final class CameraPreview extends View {
    private final Paint paint = new Paint();

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The frame's side is two thirds of the shorter edge, so a 900x1200 view gets a 600-pixel
        // square.
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        // Centred on both axes: left = (900 - 600) / 2 = 150 and top = (1200 - 600) / 2 = 300.
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, paint);
    }
}
