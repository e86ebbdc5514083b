/*
 * Feeds chat messages into a list view, inflating a left or right layout by each message's type
 * and reusing rows through a ViewHolder kept in the view tag. Each row loads its logo through
 * Volley's ImageLoader, shows the message text, and shows a timestamp only when the day changes
 * from the previous row. A long press on the text opens ContextMenuActivity for a result, passing
 * the row position. setList must be called before the list asks for its count.
 */
package com.torlatec.producer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.torlatec.producer.R;
import com.torlatec.producer.bean.Chat;
import com.torlatec.producer.core.ui.ContextMenuActivity;
import com.torlatec.producer.util.CommonHelper;
import com.torlatec.producer.util.ScreenHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.Date;
import java.util.List;

/**
 * 聊天适配器
 *
 */
public class ChatAdapter extends BaseAdapter implements View.OnLongClickListener{
    private List<Chat> list;
    private LayoutInflater inflater;
    private Context context;

    public ChatAdapter(Context context){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setList(List<Chat> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Chat getItem(int position) {
        // An unset list or a position past its end yields null instead of throwing.
        return list != null && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 根据数据源的position返回需要显示的的layout的type
     * type的值必须从0开始
     */
    @Override
    public int getItemViewType(int position) {

        // Type "0" maps to view type 0 (left layout); every other type string maps to 1 (right
        // layout).
        return list.get(position).getType().equals("0") ? 0 : 1;
    }

    /**
     * 返回所有的layout的数量
     */
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, 0 and 1, so recycled
        // convertViews come back with the matching layout.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

            ViewHolder holder;

            if (convertView == null) {
                if (getItemViewType(position) == 0) {
                    convertView = inflater.inflate(R.layout.item_chat_left, null);
                } else {
                    convertView = inflater.inflate(R.layout.item_chat_right, null);
                }

                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.logo);
                holder.logo = (ImageView)convertView.findViewById(R.id.logo);
                holder.time = (TextView)convertView.findViewById(R.id.time);
                holder.content = (TextView)convertView.findViewById(R.id.content);
                ViewGroup.LayoutParams parames = holder.logo.getLayoutParams();
                // Logo width and height are both set from getBestLength(64), the same size later
                // requested from the image loader.
                parames.width = ScreenHelper.init(context).getBestLength(64);
                parames.height = ScreenHelper.init(context).getBestLength(64);
                ViewGroup.LayoutParams parames1 = holder.imageView.getLayoutParams();
                parames1.width = ScreenHelper.init(context).getBestLength(64);
                parames1.height = ScreenHelper.init(context).getBestLength(64);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listener shows the loading drawable while the request runs and the error
            // drawable if it fails.
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(holder.logo, R.drawable.image_loading_bg, R.drawable.image_error_bg);
            RequestManager.getImageLoader().get(CommonHelper.with().changeUrl(list.get(position).getLogo(),"Chat"), imageListener, ScreenHelper.init(context).getBestLength(64), ScreenHelper.init(context).getBestLength(64));

            holder.content.setText(list.get(position).getMessage());
            // The position is stored on the content view so onLongClick can read it back from the
            // tag.
            holder.content.setTag(position);
            holder.content.setOnLongClickListener(this);

            // create_time is in seconds and multiplied by 1000 for Date; for example 1500 becomes
            // 1500000 ms. The first row always shows a full "yyyy-MM-dd HH:mm" stamp.
            if (position == 0 ) {
                holder.time.setText(CommonHelper.with().formatDate(new Date(Long.parseLong(list.get(position).getCreate_time()) * 1000), "yyyy-MM-dd HH:mm"));
                holder.time.setVisibility(View.VISIBLE);
            }
            else if (CommonHelper.with().formatDate(new Date(Long.parseLong(list.get(position).getCreate_time()) * 1000), "yyyy-MM-dd").equals(CommonHelper.with().formatDate(new Date(Long.parseLong(list.get(position-1).getCreate_time()) * 1000), "yyyy-MM-dd"))) {
                // Later rows hide the stamp when their day string equals the previous row's, so
                // only the first message of each day carries a time.
                holder.time.setVisibility(View.GONE);
            }
            else {
                holder.time.setText(CommonHelper.with().formatDate(new Date(Long.parseLong(list.get(position).getCreate_time()) * 1000), "yyyy-MM-dd HH:mm"));
                holder.time.setVisibility(View.VISIBLE);
            }
        return convertView;
    }

    @Override
    public boolean onLongClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("position",Integer.parseInt(v.getTag().toString()));
        // The extra carries the row position parsed back from the tag; the context must be an
        // Activity for the cast on the next line.
        intent.setClass(context, ContextMenuActivity.class);
        ((Activity)context).startActivityForResult(intent,8193);
        return true;
    }

    class ViewHolder {
        ImageView logo,imageView;
        TextView time,content;
    }
}
