/*
 * Shows a swipeable, full-screen gallery of image paths passed in the launching intent's "bundle"
 * extra, with an "n/total" page counter. The "type" extra picks the mode: 1 adds a delete button,
 * 2 adds a done button, and any other value hides the operate bar. In delete mode the list is
 * shrunk in place and the pager rebuilt, and the remaining list is returned when the user leaves.
 * In done mode the list is returned unchanged on tap.
 */
package com.torlatec.producer.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Picasso;
import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.util.ScreenHelper;
import com.torlatec.producer.view.HackyViewPager;
import com.torlatec.producer.view.TouchImageView;
import com.torlatec.producer.volley.RequestManager;

import java.io.File;
import java.util.ArrayList;

@ContentView(R.layout.activity_preview)
public class PreviewActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	@ViewInject(R.id.viewPager)
	HackyViewPager mViewPager;
	@ViewInject(R.id.operate)
	LinearLayout operate;
	@ViewInject(R.id.num)
	TextView num;
	@ViewInject(R.id.operate_logo)
	ImageView operate_logo;
	@ViewInject(R.id.operate_text)
	TextView operate_text;
	/**
	 * Holds image paths or server image keys, and the pager adapter reads this same list, so
	 * removing an entry needs a new adapter before the pager reflects it.
	 */
	private ArrayList<String> list;
	private int position;
	private int type;// 1为删除，2为确认

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		// Injection must run before initData, which uses the injected views.
		ViewUtils.inject(this);
		initData();
	}

	@Override
	public void initData() {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		list = bundle.getStringArrayList("imageList");
		// -1 means no start page was given. The counter then reads "1/" and the list size.
		position = bundle.getInt("position", -1);
		type = bundle.getInt("type",0);
		if (type == 1) {
			operate_logo.setVisibility(View.VISIBLE);
			operate_logo.setBackgroundResource(R.drawable.ic_delete);
			operate.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			operate_text.setVisibility(View.VISIBLE);
			operate_text.setText("完成");
			operate.setVisibility(View.VISIBLE);
		} else {
			operate.setVisibility(View.GONE);
		}
		// The adapter is set before setCurrentItem because the pager needs a page count before it
		// can move to a page.
		mViewPager.setAdapter(new SamplePagerAdapter());
		if (position > -1) {
			// For example, start position 2 in a five-item list shows "3/5" and opens the pager on
			// the third page.
			num.setText((position + 1) + "/" + list.size());
			mViewPager.setCurrentItem(position);
		} else {
			num.setText("1/" + list.size());
		}
		mViewPager.setOnPageChangeListener(this);
	}

	@OnClick(R.id.back)
	public void backClick(View view) {
		// Only delete mode sets a result, so the caller can read back what remains. Other modes
		// finish with the default cancelled result.
		if (type == 1) {
			Intent intent = new Intent();
			intent.putExtra("imageList", list);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// The system back key takes the same path as the back button, so deletions are still
		// returned.
		backClick(null);
	}

	@OnClick(R.id.operate)
	public void operateClick(View view) {
		Intent intent;
		switch (type) {
		case 1:// 删除
			list.remove(mViewPager.getCurrentItem());
			// Stays on the previous page, clamped to the shortened list. Deleting item 0 of 3
			// gives max(-1,0)=0 and min(0,1)=0, shown as "1/2". Deleting item 2 of 3 gives
			// max(1,0)=1 and min(1,1)=1, shown as "2/2".
			position = Math.min(Math.max(mViewPager.getCurrentItem() - 1, 0), list.size() - 1);
			num.setText((position + 1) + "/" + list.size());
			// A fresh adapter makes the pager drop its old page views and build them again from
			// the shortened list.
			mViewPager.setAdapter(new SamplePagerAdapter());
			mViewPager.setCurrentItem(position);
			break;
		case 2:// 完成
			intent = new Intent();
			intent.putExtra("imageList", list);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	class SamplePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View instantiateItem(ViewGroup viewGroup, int position) {
			TouchImageView photoView = new TouchImageView(viewGroup.getContext());
			// 服务器图片走网络加载，其余按本地文件加载
			if (list.get(position).contains("product_image/org/")) {
				// Server images are fetched through Volley, with the list entry appended to the
				// image host prefix. The error drawable covers both the loading and the failure
				// state.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(photoView,
						R.drawable.default_error, R.drawable.default_error);
				RequestManager.getImageLoader().get(
						"http://img.shop.example/image/" + list.get(position), listener);
			} else {
				// Local files are decoded to a square as wide as the screen and center-cropped,
				// with the error drawable doubling as the placeholder.
				Picasso.with(viewGroup.getContext())
						.load(new File(list.get(position)))
						.resize(ScreenHelper.init(PreviewActivity.this)
								.getWidth(),
								ScreenHelper.init(PreviewActivity.this)
										.getWidth()).placeholder(R.drawable.default_error)
						.error(R.drawable.default_error).centerCrop()
						.into(photoView);
			}
			viewGroup.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// instantiateItem returns the page view itself, so identity comparison matches a page
			// to its key.
			return view == o;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the counter in step with swipes. Page index 0 shows "1/total".
		num.setText((position + 1) + "/" + list.size());
	}

}
