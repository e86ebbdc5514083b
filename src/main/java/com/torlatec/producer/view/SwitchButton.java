/*
 * All state is one boolean: setChecked stores it and requests a redraw, toggle and performClick
 * both go through setChecked, and onDraw paints the track colour and knob position from it on
 * every pass.
 */
package com.torlatec.producer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * An on/off toggle drawn as a rounded track with a knob; a tap toggles it.
 */
public class SwitchButton extends View implements Checkable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A view that is not clickable never reaches performClick from a tap, so without this the
        // switch would not toggle.
        setClickable(true);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        toggle();
        // The state flips before super.performClick runs any OnClickListener, so a listener that
        // reads isChecked already sees the new value.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 x 30 dp, which is 100 x 60 px at density 2; resolveSize keeps that under
        // UNSPECIFIED, takes the smaller value under AT_MOST and the spec's size under EXACTLY.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(checked ? 0xFF4CD964 : 0xFFCCCCCC);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        // The knob radius is r minus 2 px, leaving a 2 px rim of track around it. For a 100 x 60
        // view, r is 30, so the knob centre is at x 30 when off and x 70 when on, with radius 28.
        canvas.drawCircle(checked ? w - r : r, r, r - 2, paint);
    }
}
