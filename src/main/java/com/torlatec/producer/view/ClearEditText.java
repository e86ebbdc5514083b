/*
 * Shows a clear icon in the right compound drawable slot only while the field is focused and
 * non-empty. Focus and text changes both call updateIcon, and a tap released over that slot
 * empties the text, which triggers another update.
 */
package com.torlatec.producer.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.torlatec.producer.R;

/**
 * An EditText showing a clear icon on the right while it has focus and text; tapping the icon
 * empties it.
 */
public class ClearEditText extends EditText {
    private Drawable clear;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A right drawable set in XML becomes the icon; otherwise the bundled delete drawable is
        // used.
        clear = getCompoundDrawables()[2];
        if (clear == null) {
            clear = getResources().getDrawable(R.drawable.ic_delete);
        }
        updateIcon();
    }

    private void updateIcon() {
        // clear is still null if this runs during the superclass constructor, and then nothing
        // changes.
        if (clear == null) {
            return;
        }
        Drawable[] d = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawablesWithIntrinsicBounds(d[0], d[1],
                isFocused() && length() > 0 ? clear : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        updateIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The x range is the right padding column holding the icon, between the text area and the
        // inner padding edge.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            setText("");
        }
        // The event still goes to EditText, so focus and cursor handling continue after clearing.
        return super.onTouchEvent(event);
    }
}
