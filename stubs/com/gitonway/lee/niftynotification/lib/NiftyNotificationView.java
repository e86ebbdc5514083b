// Stand-in for the NiftyNotification library's notice: a TextView bar added at the top of the
// ViewGroup with the given id; plain show() hides it after the configured duration.
package com.gitonway.lee.niftynotification.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NiftyNotificationView {
    /** Tag of every bar this stand-in adds, so a later notice can remove it. */
    static final String TAG = "NiftyNotificationView.bar";
    private final ViewGroup group;
    private final TextView bar;
    private final int duration;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (bar.getParent() != null) {
                ((ViewGroup) bar.getParent()).removeView(bar);
            }
        }
    };

    private NiftyNotificationView(Activity activity, CharSequence text, int viewGroupId, Configuration cfg) {
        group = (ViewGroup) activity.findViewById(viewGroupId);
        duration = cfg.dispalyDuration;
        int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
        bar = new TextView(activity);
        bar.setTag(TAG);
        bar.setText(text);
        bar.setTextColor(Color.parseColor(cfg.textColor));
        bar.setBackgroundColor(Color.parseColor(cfg.backgroundColor));
        bar.setGravity(cfg.textGravity);
        bar.setPadding(pad, pad, pad, pad);
        bar.setCompoundDrawablePadding(pad);
    }

    /**
     * The effects argument is ignored here, while the library uses it to animate the notice in and
     * out.
     */
    public static NiftyNotificationView build(Activity activity, CharSequence text, Effects effects,
            int viewGroupId, Configuration configuration) {
        return new NiftyNotificationView(activity, text, viewGroupId, configuration);
    }

    public NiftyNotificationView setIcon(int iconResId) {
        bar.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        return this;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        bar.setOnClickListener(listener);
    }

    public void show() {
        show(true, false);
    }

    /** A sticky notice stays until removeSticky() or hide(); otherwise it goes after the duration. */
    public void show(boolean animate, boolean sticky) {
        if (group == null) {
            return;
        }
        if (bar.getParent() == null) {
            group.addView(bar, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        handler.removeCallbacks(hideRunnable);
        if (!sticky) {
            handler.postDelayed(hideRunnable, duration);
        }
    }

    public void hide() {
        removeSticky();
    }

    /** Removes every notice bar shown in this ViewGroup, including ones of earlier notices. */
    public void removeSticky() {
        handler.removeCallbacks(hideRunnable);
        if (group == null) {
            return;
        }
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            if (TAG.equals(group.getChildAt(i).getTag())) {
                group.removeViewAt(i);
            }
        }
    }
}
