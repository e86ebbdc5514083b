/*
 * Verifies a phone number by SMS before passing it on: the user enters a number, requests a code,
 * and the code returned by the captcha request is compared with what they type. A main-thread
 * Handler drives the steps by message id: 1 sends the captcha request, 2 ticks a 60-second resend
 * countdown, and 3 sends the account change. Both network replies arrive in onDataSuccess under
 * request codes 0x101 and 0x102. The intent's type picks the outcome: 1 and 2 forward the verified
 * number to ForgetActivity or RegisterActivity, while 3 changes the account number and returns to
 * login.
 */
package com.torlatec.producer.core.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.bean.Post;
import com.torlatec.producer.bean.UserInfo;
import com.torlatec.producer.db.OperateSQLiteHelper;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.util.ActivityHelper;
import com.torlatec.producer.util.CommonHelper;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.view.ClearEditText;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_verify_phone)
public class VerifyPhoneActivity extends BaseActivity implements DataCallBack {

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.code)
	ClearEditText code;
	@ViewInject(R.id.next)
	TextView next;
	@ViewInject(R.id.phone)
	ClearEditText phone;
	@ViewInject(R.id.gain_code)
	TextView gain_code;

	private final String CAPTCHA = "https://api.vendor.example/sms/producer/captcha";
	private final String CHANGEPHONE = "https://api.vendor.example/producer/user/changeaccount/";
	/**
	 * Holds the code from the last successful captcha reply. It stays empty until then, so
	 * nextClick rejects any input before a code has been sent.
	 */
	private String VerCode = "";
	private String phoneNum;
	/**
	 * Seconds left before the resend button is enabled again. It drops by one per message 2 and is
	 * set back to 60 when it reaches zero.
	 */
	private int time = 60;
	/**
	 * Read from the intent in initData. 1 leads to ForgetActivity, 2 to RegisterActivity, and 3 to
	 * the account change request.
	 */
	private int type;

	/**
	 * The logged-in user's factory id, appended to the account change URL in message 3.
	 */
	private String factory_id;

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
		// Cancels pending requests tagged with this activity, so late replies are not delivered to
		// a stopped screen.
		RequestManager.cancelAll(this);
	}

	@Override
	public void initData() {
		// Assumes a stored user, since the result of getUserInfo() is dereferenced directly.
		factory_id = UserHelper.init(this).getUserInfo().getFactory_id();
		title.setText("手机验证");
		// The caller must put a bundle under "bundle". A missing type defaults to 0, which matches
		// no case in next(), so a correct code only finishes the screen.
		type = getIntent().getBundleExtra("bundle").getInt("type", 0);
		if (type == 3) {
			phone.setHint("请输入新手机号码");
		}
		// Next stays blank and unclickable until a captcha reply succeeds.
		next.setText("");
		next.setClickable(false);
	}

	@OnClick(R.id.back_img)
	public void backClick(View v) {
		finish();
	}

	@OnClick(R.id.gain_code)
	public void gainClick(View v) {
		if (TextUtils.isEmpty(phone.getText().toString())) {
			ToastUtil.show(this, "请填写手机号");
		} else if (!CommonHelper.with().checkPhone(phone.getText().toString())) {
			ToastUtil.show(this, "请填写正确格式手机号");
		} else {
			// The checks run on the untrimmed text, but the trimmed number is what gets stored and
			// sent.
			phoneNum = phone.getText().toString().trim();
			// Disabled so repeated taps cannot send several requests. It is re-enabled on a failed
			// reply, on a network error, or when the countdown ends.
			gain_code.setClickable(false);
			handler.sendEmptyMessage(1);
		}
	}

	@OnClick(R.id.next)
	public void nextClick(View v) {
		// An empty VerCode never passes this check, so nothing moves on before a code has been
		// received.
		if (!TextUtils.isEmpty(VerCode) && VerCode.equals(code.getText().toString())) {
			// Setting time to 1 makes the next pending tick bring it to zero, which restores the
			// resend button, resets the counter and replaces VerCode.
			time = 1;
			next();
		} else {
			ToastUtil.show(this, "验证码不正确，请重新输入");
			code.setText("");
		}
	}

	public void next() {
		Bundle bundle = new Bundle();
		switch (type) {
		case 1:
			bundle.putString("mobile", phoneNum);
			ActivityHelper.init(this).startActivity(ForgetActivity.class, bundle);
			break;
		case 2:
			bundle.putString("mobile", phoneNum);
			ActivityHelper.init(this).startActivity(RegisterActivity.class, bundle);
			break;
		case 3:
			// the reply (0x102) finishes this screen; finishing now would let onStop cancel the request
			handler.sendEmptyMessage(3);
			return;
		}
		finish();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Map<String, String> map = new HashMap<String, String>();
			switch (msg.what) {
			case 1:
				map.put("mobile", phoneNum);
				// Captcha type sent with the request: 2 for type 1, and 1 for types 2 and 3.
				map.put("type", type == 1 ? "2" : "1");
				GetDataHelper.getData(VerifyPhoneActivity.this, 0x101, true, CAPTCHA, map, VerifyPhoneActivity.this);
				// The dialog is closed in onDataSuccess or onDataError.
				LoadingDialog.showLoading(VerifyPhoneActivity.this, "正在提交...");
				break;
			case 2:
				// Each tick either reschedules itself one second later or, at zero, restores the
				// button. Example: from 60 the first tick shows 59s, and the sixtieth tick
				// re-enables the button and sets time back to 60.
				time--;
				if (time == 0) {
					gain_code.setText("获取验证码");
					gain_code.setClickable(true);
					gain_code.setBackgroundColor(getResources().getColor(R.color.blue));
					time = 60;
					VerCode = "-1'";
					handler.removeMessages(2);

				} else {
					gain_code.setClickable(false);
					gain_code.setBackgroundColor(getResources().getColor(R.color.gray));
					gain_code.setText("重新获取(" + time + "s)");
					handler.sendEmptyMessageDelayed(2, 1000);
				}
				break;
			case 3:
				map.put("mobile", phoneNum);
				// Reads the password of the locally stored user, so a logged-in user is required
				// here as well.
				map.put("password", UserHelper.init(VerifyPhoneActivity.this).getUserInfo().getPassword());
				GetDataHelper.getData(VerifyPhoneActivity.this, 0x102, true, CHANGEPHONE + factory_id, map,
						VerifyPhoneActivity.this);
				LoadingDialog.showLoading(VerifyPhoneActivity.this, "正在提交...");
				break;
			}
		}
	};

	@Override
	public void onDataSuccess(int requestCode, int isNetwork, Object object) {
		switch (requestCode) {
		case 0x101:
			// A Post reply means the code was sent: its value becomes the expected code and the
			// countdown starts. Any other object is shown as the message and the code button is
			// re-enabled.
			if (object instanceof Post) {
				ToastUtil.show(this, "验证码发送成功");
				next.setClickable(true);
				next.setText("下一步");
				next.setBackgroundResource(R.drawable.btn_selector_bg);
				VerCode = ((Post) object).getValue();
				handler.sendEmptyMessage(2);
			} else {
				gain_code.setClickable(true);
				ToastUtil.show(this, object);
			}
			break;
		case 0x102:
			// On a UserInfo reply, the stored user row and the in-memory user are both cleared, so
			// the login screen starts with no saved account.
			if (object instanceof UserInfo) {
				ToastUtil.show(this, "修改成功,请重新登录");
				ActivityHelper.init(this).startActivity(LoginActivity.class);
				finish();
				OperateSQLiteHelper.getInit(this).deleteData("user");
				UserHelper.init(this).setUserInfo(null);
			} else {
				ToastUtil.show(this, object);
			}
			break;
		}
		// Closes the loading dialog for every request code, including unknown ones.
		LoadingDialog.closeLoading();
	}

	@Override
	public void onDataError(int type, String error) {
		// Re-enables the code button whichever request failed, so the user can ask for a code
		// again.
		ToastUtil.show(this, getResources().getString(R.string.network_error));
		gain_code.setClickable(true);
		LoadingDialog.closeLoading();

	}
}
