/*
 * Grid adapter over a list of image paths: getView sizes each cell to a third of the screen width
 * and loads the file through Picasso, while cell 0 is drawn as a grey camera tile instead. Tapping
 * a check mark toggles that position in the selection map and redraws, so each check colour
 * follows the map. Callers read the selection through getMap. setList must be called before the
 * grid is shown, since getCount reads the list directly.
 */
package com.torlatec.producer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torlatec.producer.R;
import com.torlatec.producer.util.ScreenHelper;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册图片适配器: position 0 is the camera cell; a tap on a thumbnail's check mark selects or
 * unselects it.
 */
public class ChoicePhotoAdapter extends BaseAdapter implements View.OnClickListener {
    private List<String> list;
    private LayoutInflater inflater;
    private Context context;
    /** Selected position -> path, in the order chosen. */
    private Map<Integer, String> map = new LinkedHashMap<Integer, String>();

    public ChoicePhotoAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public Map<Integer, String> getMap() {
        return map;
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
        // Example: a width of 1080 gives cells 360 tall, and thumbnails are loaded at 360 by 360.
        int size = ScreenHelper.init(context).getWidth() / 3;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_choice_photo, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.camera = (TextView) convertView.findViewById(R.id.camera);
            holder.check = (TextView) convertView.findViewById(R.id.check);
            holder.image.getLayoutParams().height = size;
            // One listener, this adapter, serves every check mark; the position comes from the
            // view tag set on each bind, so recycled cells report their current position.
            holder.check.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Cancels any load still pending for a recycled cell, so an older image cannot land on the
        // new position or on the camera tile.
        Picasso.with(context).cancelRequest(holder.image);
        if (position == 0) {
            holder.image.setImageDrawable(null);
            holder.image.setBackgroundColor(0xFFEEEEEE);
            holder.camera.setVisibility(View.VISIBLE);
            holder.check.setVisibility(View.GONE);
        } else {
            holder.camera.setVisibility(View.GONE);
            holder.check.setVisibility(View.VISIBLE);
            holder.check.setTag(position);
            // Selected cells show an orange mark, others a half-transparent black.
            holder.check.setBackgroundColor(map.containsKey(position)
                    ? context.getResources().getColor(R.color.orange) : 0x80000000);
            // Center-cropped to the square cell; the placeholder shows while the file loads and
            // the error drawable if it cannot be read.
            Picasso.with(context).load(new File(list.get(position))).resize(size, size).centerCrop()
                    .placeholder(R.drawable.image_loading_bg).error(R.drawable.image_error_bg)
                    .into(holder.image);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Position 0 never arrives here, because its check mark is hidden.
        int position = (Integer) v.getTag();
        if (map.containsKey(position)) {
            map.remove(position);
        } else {
            // The LinkedHashMap keeps choice order, so unselecting and selecting a photo again
            // moves it to the end.
            map.put(position, list.get(position));
        }
        // Redraws so every visible check colour is recomputed from the map.
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView image;
        TextView camera, check;
    }
}
