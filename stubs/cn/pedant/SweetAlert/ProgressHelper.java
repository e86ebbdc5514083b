// Stand-in for the SweetAlertDialog library's ProgressHelper: keeps a bar colour and hands it to
// its ProgressWheel.
package cn.pedant.SweetAlert;

import android.content.Context;

public class ProgressHelper {
    private ProgressWheel progressWheel;
    private int barColor = ProgressWheel.DEFAULT_BAR_COLOR;

    /**
     * The context is unused here; the library reads the wheel's sizes from it.
     */
    public ProgressHelper(Context context) {
    }

    public void setProgressWheel(ProgressWheel progressWheel) {
        this.progressWheel = progressWheel;
        progressWheel.setBarColor(barColor);
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        if (progressWheel != null) {
            progressWheel.setBarColor(barColor);
        }
    }
}
