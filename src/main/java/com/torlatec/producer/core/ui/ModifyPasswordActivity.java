/*
 * Changes the logged-in producer's password. The user types the old and new password, and a
 * checkbox, or a tap on its label, toggles whether the new password is shown in plain text.
 * sureClick validates the input and posts message 1 to the handler, which sends both values with
 * request tag 258. When a UserInfo comes back, the activity opens the login screen, deletes the
 * stored "user" data and clears UserHelper's user info, so the user has to sign in again with the
 * new password.
 */
package com.torlatec.producer.core.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.bean.UserInfo;
import com.torlatec.producer.db.OperateSQLiteHelper;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.util.ActivityHelper;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.ScreenHelper;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.view.ClearEditText;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
@ContentView(R.layout.activity_modify_password)
public class ModifyPasswordActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, DataCallBack {

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.old_password)
	ClearEditText old_password;
	@ViewInject(R.id.new_password)
	ClearEditText new_password;
	@ViewInject(R.id.info)
	TextView info;
	@ViewInject(R.id.checkBox)
	CheckBox checkBox;
	private String factory_id;
	/**
	 * factory_id is appended directly to this base address.
	 */
	private final String MODIFYPASSWORD = "https://api.shop.example/producer/user/changepassword/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		initData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		RequestManager.cancelAll(this);
	}

	@Override
	public void initData() {
		factory_id = UserHelper.init(this).getUserInfo().getFactory_id();
		title.setText("修改密码");
		checkBox.setOnCheckedChangeListener(this);
		// These params are changed in onCreate, before the first layout pass, so the square
		// getBestLength(20) size takes effect without calling setLayoutParams.
		ViewGroup.LayoutParams params = checkBox.getLayoutParams();
		params.width = ScreenHelper.init(this).getBestLength(20);
		params.height = ScreenHelper.init(this).getBestLength(20);
		// Both fields start masked; later only new_password changes type, in onCheckedChanged.
		old_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The server receives the old value as "password" and the new one as
				// "newpassword", both trimmed.
				Map<String, String> map = new HashMap<String, String>();
				map.put("password",
						old_password.getText().toString().trim());
				map.put("newpassword",
						new_password.getText().toString().trim());
				GetDataHelper.getData(ModifyPasswordActivity.this,
						258, true, MODIFYPASSWORD
								+ factory_id, map,
						ModifyPasswordActivity.this);
				LoadingDialog.showLoading(ModifyPasswordActivity.this,"正在提交...");
				break;

			default:
				break;
			}
		}
	};

	@OnClick(R.id.backLayout)
	public void backClick(View v) {
		finish();
	}

	@OnClick(R.id.info)
	public void infoClick(View v) {
		// Toggling the box from its label fires onCheckedChanged just as a direct tap does.
		checkBox.setChecked(!checkBox.isChecked());
	}

	@OnClick(R.id.submitTV)
	public void sureClick(View v) {
		// Checks run in this order: old password empty, new password empty, both identical, then
		// new password shorter than 6 after trimming. Only the lower bound is enforced, e.g.
		// "abc12" is rejected and "abc123" passes.
		if (TextUtils.isEmpty(old_password.getText().toString())) {
			ToastUtil.show(ModifyPasswordActivity.this, "请填写原密码");
		} else if (TextUtils.isEmpty(new_password.getText().toString())) {
			ToastUtil.show(ModifyPasswordActivity.this, "请填写新密码");
		} else if (old_password.getText().toString()
				.equals(new_password.getText().toString())) {
			ToastUtil.show(ModifyPasswordActivity.this, "原密码不能和新密码相同");
		} else if (new_password.getText().toString().trim().length() < 6) {
			ToastUtil.show(ModifyPasswordActivity.this, "密码必须为6-16个字符，区分大小写");
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked shows the new password in plain text and highlights the label blue; unchecked
		// masks it again and turns the label gray.
		if (!isChecked) {
			new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			info.setTextColor(getResources().getColor(R.color.gray));
		} else {
			new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			info.setTextColor(getResources().getColor(R.color.blue));
		}
		// Changing the input type can move the cursor, so the selection is put back at the end of
		// the text.
		Editable etable = new_password.getText();
		Selection.setSelection(etable, etable.length());
	}

	@Override
	public void onDataSuccess(int type, int isNetwork, Object object) {
		switch (type) {
		case 258:
			// A UserInfo result means success. The login screen is started before this activity
			// finishes, and the stored user is then removed so no old session remains.
			if (object instanceof UserInfo) {
				ToastUtil.show(ModifyPasswordActivity.this, "修改成功,请重新登录");
				ActivityHelper.init(ModifyPasswordActivity.this)
						.startActivity(LoginActivity.class);
				finish();
				OperateSQLiteHelper.getInit(ModifyPasswordActivity.this)
						.deleteData("user");
				UserHelper.init(ModifyPasswordActivity.this).setUserInfo(null);
			} else {
				ToastUtil.show(ModifyPasswordActivity.this, object);
			}
			break;

		default:
			break;
		}
		// Closes the loading dialog for every response type, after the switch.
		LoadingDialog.closeLoading();
	}

	@Override
	public void onDataError(int type, String error) {
		// On failure the typed passwords stay in place, so the user can submit again.
		LoadingDialog.closeLoading();
		ToastUtil.show(ModifyPasswordActivity.this,
				getResources().getString(R.string.network_error));
	}
}
