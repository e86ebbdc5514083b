/*
 * Base for lists of plain rows: getView inflates the given layout, keeps its text1 view in a
 * holder and hands it with the item to bind. Subclasses choose the text through getName and may
 * override bind to style rows. setList must come before display, since getCount reads the list
 * directly.
 */
package com.torlatec.producer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 单行文字列表适配器：每行显示一个条目的名称
 */
public abstract class NameListAdapter<T> extends BaseAdapter {
    private List<T> list;
    private LayoutInflater inflater;
    private int layout;

    public NameListAdapter(Context context) {
        // Defaults to the platform's one-line row layout.
        this(context, android.R.layout.simple_list_item_1);
    }

    /** layout 为行的布局，名称显示在其中的 android.R.id.text1 */
    protected NameListAdapter(Context context, int layout) {
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    /** 行中显示的文字 */
    protected abstract String getName(T item);

    /** 把条目显示在行的文字中 */
    protected void bind(TextView name, T item) {
        name.setText(getName(item));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(layout, parent, false);
            // The layout must contain android.R.id.text1, or bind receives null.
            holder.name = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows are bound again in full on every call, so bind must reset anything it may
        // have changed earlier.
        bind(holder.name, list.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView name;
    }
}
