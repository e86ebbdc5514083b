/*
 * Binds a list of customers to item_customer rows, keeping one ViewHolder per inflated row in its
 * tag so recycled rows skip findViewById. Each row shows name with mobile, shop name, order total
 * with order count, and message count. setList must be called before the list asks for its count.
 */
package com.torlatec.producer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlatec.producer.R;
import com.torlatec.producer.bean.Customer;

import java.util.List;

/**
 * 客户适配器
 */
public class CustomerAdapter extends BaseAdapter{
    private List<Customer> list;
    private LayoutInflater inflater;

    public CustomerAdapter(Context context){
        this.inflater = LayoutInflater.from(context);
    }

    public void setList(List<Customer> list) {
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
            convertView = inflater.inflate(R.layout.item_customer, null);
            holder.customer_info =(TextView)convertView.findViewById(R.id.customer_info);
            holder.shop_info =(TextView)convertView.findViewById(R.id.shop_info);
            holder.order_info =(TextView)convertView.findViewById(R.id.order_info);
            holder.chat_info =(TextView)convertView.findViewById(R.id.chat_info);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Name and mobile join inside full-width parentheses, so name N and mobile M read "N（M）".
        holder.customer_info.setText(list.get(position).getCustomer_name() + "（" + list.get(position).getMobile() + "）");
        holder.shop_info.setText(list.get(position).getShop_name());
        // Price is prefixed with the yuan sign and followed by the order count; price 12.5 and
        // order_num 3 give "￥12.5    共3笔".
        holder.order_info.setText("￥" + list.get(position).getPrice() + "    共" + list.get(position).getOrder_num() + "笔");
        // A chat_num of 4 reads "共4条".
        holder.chat_info.setText("共" + list.get(position).getChat_num() + "条");

        return convertView;
    }

    class ViewHolder {
        TextView customer_info, shop_info, order_info,chat_info;
    }
}
