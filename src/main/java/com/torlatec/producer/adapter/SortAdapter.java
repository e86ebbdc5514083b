package com.torlatec.producer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.torlatec.producer.R;
import com.torlatec.producer.bean.Sort;

import java.util.List;

/**
 * 分类适配器: the selected category is checked and orange.
 */
public class SortAdapter extends BaseAdapter {
    private List<Sort> list;
    private LayoutInflater inflater;
    private Context context;
    private String sort_id;

    public SortAdapter(Context context, String sort_id) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sort_id = sort_id;
    }

    public void setList(List<Sort> list) {
        this.list = list;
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
            convertView = inflater.inflate(android.R.layout.simple_list_item_checked, parent, false);
            holder.name = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            holder.colors = holder.name.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Sort sort = list.get(position);
        boolean chosen = sort_id != null && sort_id.equals(sort.getSort_id());
        holder.name.setText(sort.getSort_name());
        holder.name.setChecked(chosen);
        if (chosen) {
            holder.name.setTextColor(context.getResources().getColor(R.color.orange));
        } else {
            holder.name.setTextColor(holder.colors);
        }
        return convertView;
    }

    class ViewHolder {
        CheckedTextView name;
        ColorStateList colors;
    }
}
