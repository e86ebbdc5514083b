/*
 * Backs an expandable list where each group is a customer order and its children are that order's
 * products. Group rows show the order time and a status label mapped from a status code; child
 * rows show product logo, name, unit price with quantity, and the last child of each order also
 * shows the paid total. Rows are reused through holders stored in view tags, and images load
 * through Volley's ImageLoader at a screen-scaled size. setList must be called before the view
 * asks for counts.
 */
package com.torlatec.producer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.torlatec.producer.R;
import com.torlatec.producer.bean.CustomerOrder;
import com.torlatec.producer.bean.Product;
import com.torlatec.producer.util.CommonHelper;
import com.torlatec.producer.util.ScreenHelper;
import com.torlatec.producer.view.EllipsizeText;
import com.torlatec.producer.volley.RequestManager;

import java.util.Date;
import java.util.List;

/**
 * 订单适配器
 */
public class CustomerOrderAdapter extends BaseExpandableListAdapter{
    private List<CustomerOrder> list;
    private LayoutInflater inflater;
    private Context context;

    public CustomerOrderAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setList(List<CustomerOrder> list) {
        this.list = list;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group's child count is its order's product list size, so an order with three products
        // expands to three rows.
        return list.get(groupPosition).getList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * IDs are declared unstable, matching the position-based group IDs and fixed child IDs
     * returned above.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_order_group, null);
            holder.time =(TextView)convertView.findViewById(R.id.time);
            holder.status =(TextView)convertView.findViewById(R.id.status);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(groupPosition >= list.size()){
            return null;
        }

        // create_time is in seconds, scaled to milliseconds before formatting as "yyyy-MM-dd
        // HH:mm" with two spaces.
        holder.time.setText(CommonHelper.with().formatDate(new Date(Long.parseLong(list.get(groupPosition).getCreate_time()) * 1000), "yyyy-MM-dd  HH:mm"));
        String status = list.get(groupPosition).getOrder_status();
        // Status codes "1" to "7" map to awaiting payment, awaiting shipment, awaiting receipt,
        // buyer refund request, invalid, completed and closed; any other string shows an
        // unknown-status notice asking to contact support.
        if(status.equals("1")){
            holder.status.setText("待付款");
        }
        else if (status.equals("2")){
            holder.status.setText("待发货");
        }
        else if (status.equals("3")){
            holder.status.setText("待收货");
        }
        else if (status.equals("4")){
            holder.status.setText("买家申请退款");
        }
        else if (status.equals("5")){
            holder.status.setText("无效订单");
        }
        else if (status.equals("6")){
            holder.status.setText("已完成");
        }
        else if (status.equals("7")){
            holder.status.setText("已关闭");
        }
        else {
            holder.status.setText("未知状态，请联系客服");
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildHolder holder;

        if (convertView == null) {

            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.item_order_child, null);
            holder.product_logo = (ImageView)convertView.findViewById(R.id.product_logo);
            holder.product_name = (EllipsizeText)convertView.findViewById(R.id.product_name);
            holder.price = (TextView)convertView.findViewById(R.id.price);
            holder.last = (LinearLayout)convertView.findViewById(R.id.last);
            holder.amount = (TextView)convertView.findViewById(R.id.amount);
            // Product names are capped at two lines.
            holder.product_name.setMaxLines(2);
            // The logo is sized once, when the row is inflated, to getBestLength(93) on each side,
            // matching the size requested from the image loader below.
            ViewGroup.LayoutParams parames = holder.product_logo.getLayoutParams();
            parames.width = ScreenHelper.init(context).getBestLength(93);
            parames.height = ScreenHelper.init(context).getBestLength(93);
            convertView.setTag(holder);

        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        if(groupPosition >= list.size()){
            return null;
        }
        List<Product> plist = list.get(groupPosition).getList();
        if(childPosition >= plist.size()){
            return null;
        }
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(holder.product_logo, R.drawable.image_loading_bg, R.drawable.image_error_bg);
        RequestManager.getImageLoader().get(CommonHelper.with().changeUrl(plist.get(childPosition).getProduct_logo(),"Order"), imageListener, ScreenHelper.init(context).getBestLength(93), ScreenHelper.init(context).getBestLength(93));

        holder.product_name.setText(plist.get(childPosition).getProduct_name());
        // Shows unit price and quantity; price 9.9 and order_num 2 give "￥9.9  x  2".
        holder.price.setText("￥" + plist.get(childPosition).getPrice() + "  x  " + plist.get(childPosition).getOrder_num());
        // Only the last child of an order shows the footer with the paid total; others hide it,
        // which also resets recycled rows that were last before.
        if (isLastChild) {
            holder.last.setVisibility(View.VISIBLE);
            holder.amount.setText("实付：￥" + list.get(groupPosition).getTotal_amount());
        } else {
            holder.last.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ViewHolder {
        TextView time, status;
    }

    /**
     * Holder for a product row; last is the footer container shown only under an order's final
     * product.
     */
    class ChildHolder {
        ImageView product_logo;
        EllipsizeText product_name;
        TextView price,amount;
        LinearLayout last;
    }
}
