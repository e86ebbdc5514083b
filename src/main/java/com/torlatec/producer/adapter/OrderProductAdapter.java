/*
 * Lists the products of a single order, each row showing logo, name, unit price times quantity and
 * the line total. The caller sets the product list through setList before the list is drawn.
 * getView reuses rows through ViewHolder and starts a Volley image request on every bind.
 */
package com.torlatec.producer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.torlatec.producer.R;
import com.torlatec.producer.bean.OrderProduct;
import com.torlatec.producer.util.CommonHelper;
import com.torlatec.producer.util.ScreenHelper;
import com.torlatec.producer.view.EllipsizeText;
import com.torlatec.producer.volley.RequestManager;

import java.util.List;

public class OrderProductAdapter extends BaseAdapter {

    /**
     * Used to get the scaled sizes from ScreenHelper.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference and must be set before the list asks for its count.
     */
    private List<OrderProduct> list;

    public OrderProductAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setList(List<OrderProduct> list) {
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
        // The logo is sized only when a row is inflated, because a recycled row keeps its scaled
        // layout params.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_order_product, null);

            holder.product_logo = (ImageView) convertView.findViewById(R.id.product_logo);
            holder.product_name = (EllipsizeText) convertView.findViewById(R.id.product_name);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.total_amount = (TextView) convertView.findViewById(R.id.total_amount);

            ViewGroup.LayoutParams params = holder.product_logo.getLayoutParams();
            params.width = ScreenHelper.init(context).getBestLength(93);
            params.height = ScreenHelper.init(context).getBestLength(93);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.product_name.setMaxLines(2);
        holder.product_name.setText(list.get(position).getProduct_name());
        holder.price.setText("￥" + list.get(position).getPrice() + " X " + list.get(position).getNum());
        // The line total is parsed from the string fields and multiplied as float, e.g. price
        // "12.5" and num "3" give 37.5 before formatting; a non-numeric price or num throws
        // NumberFormatException.
        holder.total_amount.setText("￥" + CommonHelper.with()
                .format(Float.parseFloat(list.get(position).getPrice()) * Integer.parseInt(list.get(position).getNum())));

        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.product_logo, R.drawable.image_loading_bg,
                R.drawable.image_error_bg);
        // Requested at the same scaled 93 size as the view, after changeUrl rewrites the logo path
        // with "Product".
        RequestManager.getImageLoader().get(CommonHelper.with()
                .changeUrl(list.get(position).getProduct_logo(), "Product"), listener,
                ScreenHelper.init(context).getBestLength(93), ScreenHelper.init(context).getBestLength(93));

        return convertView;
    }

    /**
     * Caches the four child views of an item_order_product row on its tag.
     */
    class ViewHolder {
        ImageView product_logo;
        EllipsizeText product_name;
        TextView price;
        TextView total_amount;
    }

}
