/*
 * Builds the rows of an order list: each row shows the shop, a status label, summary totals, the
 * order's products and up to two action buttons chosen by the order's status code. The caller
 * supplies the orders through setOrderList before the list is drawn. It also supplies a Handler,
 * which receives the request raised by the left close-order button. getView fills recycled rows
 * through ViewHolder and calls getProduct once for each product it shows. onClick reads the row
 * position from the tapped view's tag and either calls an operate method, which sends a Handler
 * message or opens another screen, or marks the order as expanded and redraws.
 */
package com.torlatec.producer.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.torlatec.producer.R;
import com.torlatec.producer.bean.Order;
import com.torlatec.producer.core.ui.DeliverGoodsActivity;
import com.torlatec.producer.core.ui.ModifyMoneyActivity;
import com.torlatec.producer.core.ui.RefundActivity;
import com.torlatec.producer.core.ui.WebActivity;
import com.torlatec.producer.util.ActivityHelper;
import com.torlatec.producer.util.CommonHelper;
import com.torlatec.producer.util.ScreenHelper;
import com.torlatec.producer.view.EllipsizeText;
import com.torlatec.producer.volley.RequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * operateRightClick casts this to Activity, so the adapter must be built with an Activity
     * rather than an application context.
     */
    private Context context;
    private LayoutInflater inflater;

    /**
     * Ids of the orders whose full product list has been expanded by tapping more_products, so a
     * reloaded list keeps the state with its order. Entries are only ever added here.
     */
    private Map<String, Boolean> map;

    /**
     * Held by reference; setOrderList must run before the list first asks for its count, and
     * notifyDataSetChanged is needed after the list changes.
     */
    private List<Order> orderList;

    /**
     * Used only by operateLeftClick.
     */
    private Handler handler;

    public OrderAdapter(Context context, Handler handler) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        map = new HashMap<String, Boolean>();
        this.handler = handler;
    }

    public void setOrderList(List<Order> orderList) {
        this.orderList = orderList;
    }

    @Override
    public int getCount() {
        // Requires setOrderList to have been called with a non-null list.
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids do not follow an order when the list is
        // reloaded.
        return position;
    }

    /**
     * A new view is inflated on every call. The logo view and the image request both use the same
     * scaled 93 size.
     */
    public View getProduct(int orderPosition,int productPosition){
        // Inflated with no parent, so the layout root's own parameters are dropped; getView adds
        // the returned view to the row's products container.
        View view = inflater.inflate(R.layout.item_order_product, null);

        ImageView product_logo = (ImageView) view.findViewById(R.id.product_logo);
        EllipsizeText product_name = (EllipsizeText) view.findViewById(R.id.product_name);
        TextView price = (TextView) view.findViewById(R.id.price);

        // The params object is changed in place before the view is attached, so the scaled size
        // applies when it is first laid out.
        ViewGroup.LayoutParams params = product_logo.getLayoutParams();
        params.width = ScreenHelper.init(context).getBestLength(93);
        params.height = ScreenHelper.init(context).getBestLength(93);

        product_name.setMaxLines(2);
        product_name.setText(orderList.get(orderPosition).getList().get(productPosition).getProduct_name());
        // Shows unit price times quantity, e.g. price "12.50" and num 2 give "￥12.50 X 2"; no line
        // total is computed here.
        price.setText("￥" + orderList
                .get(orderPosition).getList().get(productPosition).getPrice() + " X " + orderList.get(orderPosition).getList().get(productPosition).getNum());

        // Volley shows the loading drawable until the image arrives and the error drawable if the
        // request fails.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(product_logo, R.drawable.image_loading_bg,
                R.drawable.image_error_bg);
        // The logo path is rewritten by changeUrl with "Product" before loading.
        RequestManager.getImageLoader().get(CommonHelper.with().changeUrl(orderList
                .get(orderPosition).getList().get(productPosition).getProduct_logo(), "Product"), listener,
                ScreenHelper.init(context).getBestLength(93), ScreenHelper.init(context).getBestLength(93));

        return view;
    }

    /**
     * Base of the logistics page address; operateRightClick appends the shipping code, a slash and
     * the invoice number.
     */
    private final String SHIPMENTS = "http://app.shop.example/shipments/query/";

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled one is offered, and its child lookups are cached
        // in a ViewHolder on the row's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_order, null);

            holder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
            holder.order_status  = (TextView) convertView.findViewById(R.id.order_status);
            holder.products = (LinearLayout) convertView.findViewById(R.id.products);
            holder.more_products = (LinearLayout) convertView.findViewById(R.id.more_products);
            holder.total_quantity = (TextView) convertView.findViewById(R.id.total_quantity);
            holder.shipping_fee = (TextView) convertView.findViewById(R.id.shipping_fee);
            holder.total_amount = (TextView) convertView.findViewById(R.id.total_amount);
            holder.operate = (LinearLayout) convertView.findViewById(R.id.operate);
            holder.operate_left = (TextView) convertView.findViewById(R.id.operate_left);
            holder.operate_right = (TextView) convertView.findViewById(R.id.operate_right);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Compared with equals on this string below, so a null status would throw.
        String order_status = orderList.get(position).getOrder_status();

        // All three action views are reset to visible because a recycled row may still have one
        // hidden from a previous order's status; each branch then hides what it does not use.
        holder.operate.setVisibility(View.VISIBLE);
        holder.operate_left.setVisibility(View.VISIBLE);
        holder.operate_right.setVisibility(View.VISIBLE);

        // Tags are rewritten on every bind so a recycled row reports its current position, which
        // onClick reads back.
        holder.operate_left.setTag(position);
        holder.operate_right.setTag(position);
        holder.more_products.setTag(position);

        holder.operate_left.setOnClickListener(this);
        holder.operate_right.setOnClickListener(this);
        holder.more_products.setOnClickListener(this);

        // Status "1" (pending payment) is the only state that shows both buttons.
        if (order_status.equals("1")) {
            holder.operate_left.setText("关闭订单");
            holder.operate_right.setText("修改金额");
            holder.order_status.setText("待付款");
        } else if (order_status.equals("2")) {
            holder.operate_right.setText("发货");
            holder.operate_left.setVisibility(View.GONE);
            holder.order_status.setText("待发货");
        } else if (order_status.equals("3")) {
            holder.operate_right.setText("查看物流");
            holder.order_status.setText("待收货");
            holder.operate_left.setVisibility(View.GONE);


        } else if (order_status.equals("4")) {
            holder.operate_right.setText("退款详情");
            holder.order_status.setText("买家申请退款");
            holder.operate_left.setVisibility(View.GONE);
        } else if (order_status.equals("5")) {

            // Statuses "5", "7" and any unrecognised code hide the whole action row, so operate
            // clicks come only from statuses 1–4 and 6.
            holder.operate.setVisibility(View.GONE);
            holder.order_status.setText("无效订单");
        } else if (order_status.equals("6")) {
            holder.operate_right.setText("查看物流");
            holder.order_status.setText("已完成");
            holder.operate_left.setVisibility(View.GONE);
        } else if (order_status.equals("7")) {
            holder.operate.setVisibility(View.GONE);

            holder.order_status.setText("已关闭");
        } else {
            holder.operate.setVisibility(View.GONE);
            holder.order_status.setText("未知状态，请联系客服");
        }

        holder.shop_name.setText(orderList.get(position).getShop_name());
        holder.total_quantity.setText("共" + orderList.get(position).getTotal_quantity() + "件商品");
        holder.shipping_fee.setText("运费：￥" + orderList.get(position).getShipping_fee());
        holder.total_amount.setText("应收：￥" + orderList.get(position).getTotal_amount());

        // Number of products in this order; cut to 2 below when the order is collapsed.
        int length=orderList.get(position).getList().size();

        // 添加产品
        String order_id = orderList.get(position).getOrder_id();
        // && binds tighter than ||, so all products show when the order was expanded or has fewer
        // than three, and containsKey keeps a missing entry from being unboxed. E.g. 5 products,
        // not expanded: the button shows and 2 are drawn, and after a tap all 5 are drawn. With 2
        // products, all show and there is no button.
        if(map.containsKey(order_id)&&map.get(order_id)||length<3){
            holder.more_products.setVisibility(View.GONE);
        }else{
            holder.more_products.setVisibility(View.VISIBLE);
            length=2;
        }

        // Cleared first because a recycled row still holds the product views of the order it
        // showed before.
        holder.products.removeAllViews();
        for(int i=0;i<length;i++){
            holder.products.addView(getProduct(position,i));
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Each of the three clickable views got its row position as a tag in getView, so this cast
        // holds for every handled id.
        int position = (int) v.getTag();

        switch (v.getId()) {
            // 执行关闭订单
            case R.id.operate_left:
                operateLeftClick(position);
                break;
            case R.id.operate_right:
                operateRightClick(position);
                break;
            case R.id.more_products:
                // Hidden at once; the redraw below would also hide it because the map now marks
                // this order as expanded.
                v.setVisibility(View.GONE);
                // Keyed by order id rather than position so the expanded state stays with the
                // order when positions shift.
                map.put(orderList.get(position).getOrder_id(), true);
                notifyDataSetChanged();
                break;
            default:
                break;
        }

    }

    public void operateLeftClick(int position) {


        // 代付款
        if ("1".equals(orderList.get(position).getOrder_status())) {

            // Only status "1" sends anything: a message with what 3 and the order id as obj,
            // handled by the handler's owner.
            Message message = handler.obtainMessage(3);
            message.obj = orderList.get(position).getOrder_id();
            handler.sendMessage(message);

        }

    }

    public void operateRightClick(int position) {
        Bundle bundle = new Bundle();

        // 代付款
        if ("1".equals(orderList.get(position).getOrder_status())) {
            // Status "1": opens the amount editor for a result, passing the id, amount and
            // shipping fee as strings.
            bundle.putString("order_id", orderList.get(position).getOrder_id());
            bundle.putString("total_amount", orderList.get(position).getTotal_amount());
            bundle.putString("shipping_fee", orderList.get(position).getShipping_fee());

            ActivityHelper.init((Activity) context).startActivityForResult(ModifyMoneyActivity.class,
                    bundle, 0x101);

        } else if ("2".equals(orderList.get(position).getOrder_status())) {

            // Status "2": opens the delivery screen for a result, with the same request code 0x101
            // as the amount editor.
            bundle.putString("order_id", orderList.get(position).getOrder_id());

            ActivityHelper.init((Activity) context).startActivityForResult(DeliverGoodsActivity.class,
                    bundle, 0x101);

        } else if ("3".equals(orderList.get(position).getOrder_status()) || "6".equals(orderList.get(position).getOrder_status())) {

            // Statuses "3" and "6": e.g. shipping code "sf" and invoice "123" give SHIPMENTS +
            // "sf/123", opened in WebActivity without waiting for a result.
            bundle.putString("title", "物流查询");
            bundle.putString("url", SHIPMENTS + orderList
                    .get(position).getShipping_code() + "/" + orderList.get(position).getInvoice_no());
            ActivityHelper.init((Activity) context).startActivity(WebActivity.class, bundle);

        } else if ("4".equals(orderList.get(position).getOrder_status())) {

            // Status "4": the refund screen is keyed by order_sn rather than order_id; any other
            // status does nothing.
            bundle.putString("order_sn", orderList.get(position).getOrder_sn());
            ActivityHelper.init((Activity) context).startActivity(RefundActivity.class,
                    bundle);

        }

    }

    /**
     * Holds the child views of one item_order row and is stored as that row's tag, so recycled
     * rows skip findViewById.
     */
    class ViewHolder {
        TextView shop_name;
        TextView order_status;
        LinearLayout products;
        LinearLayout more_products;
        TextView total_quantity;
        TextView shipping_fee;
        TextView total_amount;
        LinearLayout operate;
        TextView operate_left;
        TextView operate_right;
    }
}
