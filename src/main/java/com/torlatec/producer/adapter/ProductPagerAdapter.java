/*
 * Pages a product's gallery images in a ViewPager, one full-width ImageView per image at a scaled
 * height of 480. instantiateItem creates each page, adds it to the container and returns it as its
 * own key object. isViewFromObject therefore compares by identity, and destroyItem just removes
 * the view. Tapping a page opens PreviewActivity with all gallery paths and the tapped index.
 */
package com.torlatec.producer.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.torlatec.producer.R;
import com.torlatec.producer.bean.Gallery;
import com.torlatec.producer.core.ui.PreviewActivity;
import com.torlatec.producer.util.ActivityHelper;
import com.torlatec.producer.util.CommonHelper;
import com.torlatec.producer.util.ScreenHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品画廊适配器
 */

public class ProductPagerAdapter extends PagerAdapter implements View.OnClickListener {

	// 实例化上下文对象
	private Context context;
	/**
	 * Must be set before the pager asks for its count, since getCount reads its size directly.
	 */
	List<Gallery> galleryList;

	public ProductPagerAdapter(Context context) {
		// onClick casts this to Activity to start the preview screen, so an Activity must be
		// passed.
		this.context = context;
	}

	public void setGalleryList(List<Gallery> galleryList) {
		this.galleryList = galleryList;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the ImageView returned by instantiateItem, so the cast holds.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return galleryList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// A new ImageView is made for each page; pages are not recycled.
		ImageView imageView = new ImageView(context);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ScreenHelper.init(context).getBestLength(480));
		imageView.setLayoutParams(layoutParams);
		// 传递view的position,用于点击事件
		imageView.setTag(position);
		// 点击事件
		imageView.setOnClickListener(this);

		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.product_loading_bg,
				R.drawable.product_error_bg);
		// Downloaded at screen width by scaled 480, matching the view's height, after changeUrl
		// rewrites the path with "ProductDetailed".
		RequestManager.getImageLoader().get(CommonHelper.with().changeUrl(galleryList.get(position).getImg_path(), "ProductDetailed"),
				listener, ScreenHelper.init(context).getWidth(), ScreenHelper.init(context).getBestLength(480));

		// The page is added to the container before it is returned, as PagerAdapter expects.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void onClick(View v) {
		// The raw img_path values are collected, not the changeUrl results the pager loads.
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i < galleryList.size(); i++) {
			list.add(galleryList.get(i).getImg_path());
		}

		Bundle bundle = new Bundle();
		// The tag is the page index set in instantiateItem, so tapping the third image sends
		// position 2.
		bundle.putInt("position", (int) v.getTag());
		bundle.putInt("type", 0);
		bundle.putStringArrayList("imageList", list);

		// 打开预览Activity
		ActivityHelper.init((Activity) context).startActivity(PreviewActivity.class, bundle);
	}

}
