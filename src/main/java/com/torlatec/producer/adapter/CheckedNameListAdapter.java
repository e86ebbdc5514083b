/*
 * Adds a checked row layout to the name list: bind first sets the text, then checks and colours
 * orange the row whose getId equals the chosen id. Every other row gets the layout's original
 * colours back, so a recycled row does not keep the orange.
 */
package com.torlatec.producer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.torlatec.producer.R;

/**
 * 单选名称列表适配器：已选的条目打勾并显示为橙色
 */
public abstract class CheckedNameListAdapter<T> extends NameListAdapter<T> {
    private Context context;
    private String chosen_id;
    /** 行原来的文字颜色；第一次显示的行是新建的，还没有着色 */
    private ColorStateList colors;

    public CheckedNameListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_checked);
        this.context = context;
    }

    /** 已选条目的 id，可为 null */
    protected void setChosen_id(String chosen_id) {
        this.chosen_id = chosen_id;
    }

    /** 与已选 id 比较的条目 id */
    protected abstract String getId(T item);

    @Override
    protected void bind(TextView name, T item) {
        super.bind(name, item);
        // Captured from the first row bound, before any recolouring, so it holds the layout's
        // default colours and serves all later rows.
        if (colors == null) {
            colors = name.getTextColors();
        }
        // A null chosen id checks nothing, and equals is called on the chosen id, so a null item
        // id never matches.
        boolean chosen = chosen_id != null && chosen_id.equals(getId(item));
        ((CheckedTextView) name).setChecked(chosen);
        if (chosen) {
            name.setTextColor(context.getResources().getColor(R.color.orange));
        } else {
            name.setTextColor(colors);
        }
    }
}
