/*
 * Shows a web page inside the app. initData reads a title and a URL from the intent's "bundle"
 * extra, puts the title in the header and loads the URL into the WebView, with JavaScript on and
 * zoom controls off.
 */
package com.torlatec.producer.core.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;

@ContentView(R.layout.activity_web)
public class WebActivity extends BaseActivity {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.webView)
	WebView webView;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		initData();
	}

	@Override
	public void initData() {
		// The caller must supply a bundle under "bundle" that holds both "title" and "url".
		title.setText(getIntent().getBundleExtra("bundle").getString("title"));
		url = getIntent().getBundleExtra("bundle").getString("url");

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		// 优先使用缓存:
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// With LOAD_CACHE_ELSE_NETWORK, cached copies are used even when expired, so the network
		// is only reached for pages missing from the cache.
		webView.loadUrl(url);
	}

	@OnClick(R.id.back_img)
	public void backClick(View v) {
		finish();
	}
}
