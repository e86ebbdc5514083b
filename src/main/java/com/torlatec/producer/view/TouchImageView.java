/*
 * Every touch event is fed to a ScaleGestureDetector, whose listener edits one Matrix that holds
 * the image transform. The scale field tracks the total zoom so that each pinch step can be
 * clamped before it is applied.
 */
package com.torlatec.producer.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image zooms (1x to 4x) with a pinch.
 */
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private ScaleGestureDetector detector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                // On the first pinch the current fitted matrix is copied before switching to
                // MATRIX, so zooming starts from what is already on screen instead of jumping.
                if (getScaleType() != ScaleType.MATRIX) {
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Stops a scrolling parent from taking the gesture over in the middle of a pinch.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The step is clamped so that scale times f stays between 1 and 4. At scale 3.5, a
                // factor of 1.5 is cut to 4 / 3.5, about 1.14, which leaves scale at exactly 4.
                float f = Math.max(1f / scale, Math.min(4f / scale, d.getScaleFactor()));
                scale *= f;
                matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Claims every event so that the rest of the gesture keeps arriving here.
        return true;
    }
}
