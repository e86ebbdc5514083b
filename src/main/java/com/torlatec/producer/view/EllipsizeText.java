/*
 * Adds end ellipsizing in every constructor path, so text cut off by the line limit ends with an
 * ellipsis.
 */
package com.torlatec.producer.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that ends with an ellipsis at the line count set by setMaxLines.
 */
public class EllipsizeText extends TextView {

    public EllipsizeText(Context context) {
        this(context, null);
    }

    public EllipsizeText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EllipsizeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set after super, so it replaces any ellipsize value applied from XML attributes.
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
