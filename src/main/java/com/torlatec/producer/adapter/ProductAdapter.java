/*
 * Shows the product list in a PullToRefreshSwipeMenuListView, each row with logo, name, price,
 * sales count and stock. Tapping a row's "more" view passes that row's position to the list view's
 * toggleMenu. Rows are recycled through ViewHolder, and each row's view type is its product's
 * is_sale value, so a row is reused only for products with the same value.
 */
package com.torlatec.producer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.torlatec.producer.R;
import com.torlatec.producer.bean.Product;
import com.torlatec.producer.swipeMenu.PullToRefreshSwipeMenuListView;
import com.torlatec.producer.util.CommonHelper;
import com.torlatec.producer.util.ScreenHelper;
import com.torlatec.producer.view.EllipsizeText;
import com.torlatec.producer.volley.RequestManager;

import java.util.List;

public class ProductAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private List<Product> list;
    /**
     * The list view whose swipe menus onClick toggles.
     */
    private PullToRefreshSwipeMenuListView listView;

    public ProductAdapter(Context context, PullToRefreshSwipeMenuListView listView) {
        this.context = context;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
    }

    public void setList(List<Product> list) {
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
    public int getViewTypeCount() {
        // Three types, so getItemViewType must stay within 0 to 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // is_sale must parse to 0, 1 or 2: ListView rejects types outside 0 to getViewTypeCount()
        // - 1, and a non-numeric value throws NumberFormatException. Every type uses the same row
        // layout.
        return Integer.parseInt(list.get(position).getIs_sale());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_product, null);

            holder.product_logo = (ImageView) convertView.findViewById(R.id.product_logo);
            holder.product_name = (EllipsizeText) convertView.findViewById(R.id.product_name);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.order_num = (TextView) convertView.findViewById(R.id.order_num);
            holder.min_wholesale = (TextView) convertView.findViewById(R.id.min_wholesale);
            holder.more = (LinearLayout) convertView.findViewById(R.id.more);

            // The logo is set to the scaled 140 square only when a row is inflated; recycled rows
            // keep it.
            ViewGroup.LayoutParams params = holder.product_logo.getLayoutParams();
            params.width = ScreenHelper.init(context).getBestLength(140);
            params.height = ScreenHelper.init(context).getBestLength(140);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.product_name.setMaxLines(2);
        holder.product_name.setText(list.get(position).getProduct_name());
        holder.price.setText("￥" + list.get(position).getPrice());
        // The min_wholesale view shows the inventories count, labelled as stock.
        holder.order_num.setText("销量 : " + list.get(position).getOrder_num());
        holder.min_wholesale.setText("库存 : " + list.get(position).getInventories());

        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.product_logo, R.drawable.image_loading_bg,
                R.drawable.image_error_bg);
        // Requested at the same scaled 140 size as the view, after changeUrl rewrites the path
        // with "Product".
        RequestManager.getImageLoader().get(CommonHelper.with()
                .changeUrl(list.get(position).getProduct_logo(), "Product"), listener,
                ScreenHelper.init(context).getBestLength(140), ScreenHelper.init(context).getBestLength(140));

        // The position is rewritten on each bind so a recycled row toggles the menu of the product
        // it now shows.
        holder.more.setTag(position);
        holder.more.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the adapter position set in getView, passed to toggleMenu unchanged.
        listView.toggleMenu((int) v.getTag());
    }


    /**
     * Caches the child views of an item_product row on its tag.
     */
    class ViewHolder {
        ImageView product_logo;
        EllipsizeText product_name;
        TextView price;
        TextView order_num;
        TextView min_wholesale;
        LinearLayout more;
    }

}
