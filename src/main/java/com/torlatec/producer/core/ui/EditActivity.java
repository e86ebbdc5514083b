/*
 * Edits a piece of text given by the caller and returns it on confirm. The title and starting text
 * come from the extra named bundle. operateClick trims the edited text and sends it back with
 * RESULT_OK only if it differs from the starting text; otherwise the page closes without setting a
 * result. Callers such as the customer note screen therefore act only on a real change.
 */
package com.torlatec.producer.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.util.ScreenHelper;

/**
 * 编辑页面
 *
 */
@ContentView(R.layout.activity_edit)
public class EditActivity extends BaseActivity{
	@ViewInject(R.id.title)TextView title;
	@ViewInject(R.id.operate)LinearLayout operate;
	@ViewInject(R.id.operate_text)TextView operate_text;
	@ViewInject(R.id.content)EditText content;
	private String original_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		initData();
	}
	
	@Override
	public void initData() {
		title.setText(getIntent().getBundleExtra("bundle").getString("title"));
		original_content = getIntent().getBundleExtra("bundle").getString("content");
		content.setText(original_content);
		operate.setVisibility(View.VISIBLE);
		operate_text.setText("确定");
		ViewGroup.LayoutParams params = content.getLayoutParams();
		// Sets the text box to a third of the height ScreenHelper reports, e.g. 1920 gives 640, by
		// changing the params object in place.
		params.height = ScreenHelper.init(this).getHeight()/3;
	}
	
	@OnClick(R.id.back_layout)
	public void backClick(View v){
		finish();
	}
	@OnClick(R.id.operate)
	public void operateClick(View v){
		// The edited text is trimmed before the comparison, so adding only trailing spaces to the
		// starting text counts as no change.
		if(!original_content.equals(content.getText().toString().trim())){
			Intent intent = new Intent();
			intent.putExtra("content", content.getText().toString().trim());
			setResult(RESULT_OK, intent);
		}
		finish();
	}
}
