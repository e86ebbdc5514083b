// Stand-in for the SweetAlertDialog library's ProgressWheel: a View that draws a spinning arc in
// its bar colour.
package cn.pedant.SweetAlert;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
    static final int DEFAULT_BAR_COLOR = 0xFF5CBAE6;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    /**
     * attrs only reach View here, while the library also reads the wheel's colour, width and spin
     * settings from them.
     */
    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        paint.setColor(DEFAULT_BAR_COLOR);
    }

    public void setBarColor(int barColor) {
        paint.setColor(barColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        // one turn per second, redrawn while the wheel is on screen
        canvas.drawArc(oval, (SystemClock.uptimeMillis() % 1000) * 0.36f, 270, false, paint);
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
