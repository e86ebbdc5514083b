/*
 * Lists conversation summaries, each row showing a shop logo and name, the latest message, a count
 * badge, and a time whose format gets shorter for recent dates. Rows reuse a ViewHolder kept in
 * the view tag, and badge and logo sizes are set once at inflation from
 * ScreenHelper.getBestLength. setList must be called before the list asks for its count.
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
import com.torlatec.producer.bean.News;
import com.torlatec.producer.util.CommonHelper;
import com.torlatec.producer.util.ScreenHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.Date;
import java.util.List;

/**
 * 消息适配器
 */
public class NewsAdapter extends BaseAdapter{
    private List<News> list;
    private LayoutInflater inflater;
    private Context context;

    public NewsAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setList(List<News> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_news, null);
            holder.shop_logo = (ImageView)convertView.findViewById(R.id.shop_logo);
            holder.shop_name = (TextView)convertView.findViewById(R.id.shop_name);
            holder.time = (TextView)convertView.findViewById(R.id.time);
            holder.message = (TextView)convertView.findViewById(R.id.message);
            holder.num = (TextView)convertView.findViewById(R.id.num);
            ViewGroup.LayoutParams parames1 = holder.num.getLayoutParams();
            // The badge is getBestLength(20) square and the logo getBestLength(64) square.
            parames1.width = ScreenHelper.init(context).getBestLength(20);
            parames1.height = ScreenHelper.init(context).getBestLength(20);
            ViewGroup.LayoutParams parames2 = holder.shop_logo.getLayoutParams();
            parames2.width = ScreenHelper.init(context).getBestLength(64);
            parames2.height = ScreenHelper.init(context).getBestLength(64);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.shop_name.setText(list.get(position).getShop_name());
        holder.message.setText(list.get(position).getMessage());
        // A count of "0" hides the badge; any other value is shown as its text.
        if("0".equals(list.get(position).getNum())) {
            holder.num.setVisibility(View.GONE);
        }
        else{
            // VISIBLE is set again because a recycled row may still carry the hidden state from a
            // "0" row.
            holder.num.setVisibility(View.VISIBLE);
            holder.num.setText(list.get(position).getNum());
        }

        // The logo request asks for a getBestLength(64) size in both dimensions, matching the
        // ImageView size set at inflation.
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(holder.shop_logo, R.drawable.image_loading_bg, R.drawable.image_error_bg);
        RequestManager.getImageLoader().get(CommonHelper.with().changeUrl(list.get(position).getShop_logo(),"Chat"), imageListener, ScreenHelper.init(context).getBestLength(64), ScreenHelper.init(context).getBestLength(64));

        // The stored time is in seconds, so 60 becomes 60000 ms. When its day string equals
        // today's, only "HH:mm" is shown.
        if(CommonHelper.with().formatDate(new Date(Long.parseLong(list.get(position).getTime())* 1000),"yyyy-MM-dd").equals(CommonHelper.with().formatDate(new Date(System.currentTimeMillis()),"yyyy-MM-dd"))){
            holder.time.setText(CommonHelper.with().formatDate(new Date(Long.parseLong(list.get(position).getTime()) * 1000), "HH:mm"));
        }
        else if(CommonHelper.with().formatDate(new Date(Long.parseLong(list.get(position).getTime())* 1000),"yyyy-MM").equals(CommonHelper.with().formatDate(new Date(System.currentTimeMillis()),"yyyy-MM"))){
            // Reached when the day differs but the year and month match today's, so only month,
            // day and time are shown.
            holder.time.setText(CommonHelper.with().formatDate(new Date(Long.parseLong(list.get(position).getTime()) * 1000), "MM-dd  HH:mm"));
        }
        else {
            // Any other year or month shows the full "yyyy-MM-dd  HH:mm" form.
            holder.time.setText(CommonHelper.with().formatDate(new Date(Long.parseLong(list.get(position).getTime()) * 1000), "yyyy-MM-dd  HH:mm"));
        }

        return convertView;
    }

    class ViewHolder {
        ImageView shop_logo;
        TextView shop_name,time,message,num;
    }
}
