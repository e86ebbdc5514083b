/*
 * Grid of product image paths with a fixed add tile at position 0. Each cell is a square of
 * ScreenHelper.getBestLength(140); server paths are rewritten by CommonHelper and fetched through
 * Volley's ImageLoader, while local paths are decoded by BitmapUtils at the cell size. setList
 * must be called before display, since getCount reads the list directly.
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
import com.torlatec.producer.util.BitmapUtils;
import com.torlatec.producer.util.CommonHelper;
import com.torlatec.producer.util.ScreenHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.List;

/**
 * 编辑产品图片适配器: position 0 is the add tile; server paths ("product_image/org/") load from the
 * image host, other paths from the local file.
 */
public class EditProductAdapter extends BaseAdapter {
    private List<String> list;
    private LayoutInflater inflater;
    private Context context;

    public EditProductAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setList(List<String> list) {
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
        // Side of the square cell, used both for the layout params and as the decode size for
        // either source.
        int size = ScreenHelper.init(context).getBestLength(140);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_edit_product, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.add = (TextView) convertView.findViewById(R.id.add);
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            params.width = size;
            params.height = size;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Read before the position check, so the list must hold an entry at position 0 even though
        // the add tile never shows it.
        String path = list.get(position);
        if (position == 0) {
            holder.add.setVisibility(View.VISIBLE);
            holder.image.setImageDrawable(null);
            holder.image.setBackgroundColor(0xFFEEEEEE);
        } else {
            holder.add.setVisibility(View.GONE);
            // The marker substring alone picks the source; any path without it is treated as a
            // local file.
            if (path.contains("product_image/org/")) {
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.image,
                        R.drawable.product_loading_bg, R.drawable.product_error_bg);
                // The path is rewritten with "Product" before the request; the listener shows the
                // loading and error drawables, and the image is limited to size by size.
                RequestManager.getImageLoader().get(CommonHelper.with().changeUrl(path, "Product"),
                        listener, size, size);
            } else {
                // Decoded while getView runs, scaled to the square cell size.
                holder.image.setImageBitmap(BitmapUtils.zoomBitmap(path, size, size));
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView add;
    }
}
