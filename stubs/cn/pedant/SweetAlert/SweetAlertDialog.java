// Stand-in for the SweetAlertDialog library's dialog: a plain Dialog built in code with the
// content text, a "确定" button and an optional "取消" button.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog implements View.OnClickListener {
    public static final int NORMAL_TYPE = 0;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final TextView content;
    private final Button confirm;
    private final Button cancel;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;
    private Object tag;

    /**
     * alertType is ignored here, while the library uses it to pick the dialog's look, such as an
     * error, success, warning or progress icon.
     */
    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        content = new TextView(context);
        content.setPadding(0, 0, 0, pad);
        root.addView(content);
        LinearLayout buttons = new LinearLayout(context);
        cancel = button(context, "取消", buttons);
        cancel.setVisibility(View.GONE);
        confirm = button(context, "确定", buttons);
        root.addView(buttons);
        setContentView(root);
    }

    private Button button(Context context, String text, LinearLayout parent) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(this);
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public SweetAlertDialog setContentText(String text) {
        content.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        cancel.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public SweetAlertDialog setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    /** A button with a listener calls it; without one it closes the dialog. */
    @Override
    public void onClick(View v) {
        OnSweetClickListener listener = v == confirm ? confirmListener : cancelListener;
        if (listener != null) {
            listener.onClick(this);
        } else {
            // cancel() closes at once and fires any OnCancelListener, while the library calls
            // dismissWithAnimation() here, which animates the dialog out before dismissing it.
            cancel();
        }
    }
}
