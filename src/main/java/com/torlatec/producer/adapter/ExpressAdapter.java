package com.torlatec.producer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.torlatec.producer.R;
import com.torlatec.producer.bean.Express;

import java.util.List;

/**
 * 快递公司适配器: the company already chosen is checked and orange.
 */
public class ExpressAdapter extends BaseAdapter {
    private List<Express> list;
    private LayoutInflater inflater;
    private Context context;
    private String express_id;

    public ExpressAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setList(List<Express> list) {
        this.list = list;
    }

    public void setExpress_id(String express_id) {
        this.express_id = express_id;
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
        Express express = list.get(position);
        boolean chosen = express_id != null && express_id.equals(express.getExpress_id());
        holder.name.setText(express.getExpress_name());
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
