/*
 * Makes the user re-enter their password before changing the phone number. The Next click posts
 * message 0x001 to the handler, which sends the account and password to the login endpoint as
 * request type 258. If the reply is a UserInfo, VerifyPhoneActivity opens with type 3; any other
 * reply counts as a failed attempt. The failure count is saved in preferences under "Legality" as
 * "count:timestamp". onStart reads it back and onStop writes it, so the count lasts only for the
 * current calendar day.
 */
package com.torlatec.producer.core.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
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
import com.torlatec.producer.util.CommonHelper;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.PreferencesHelper;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.view.ClearEditText;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 更换手机号
 */
@ContentView(R.layout.activity_change_phone)
public class ChangePhoneActivity extends BaseActivity implements DataCallBack {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.phone)
	TextView phone;
	@ViewInject(R.id.password)
	ClearEditText password;
	/**
	 * Login endpoint, reused here only to check the password; the reply is handled as type 258 in
	 * onDataSuccess.
	 */
	private final String LOGIN = "https://api.app.example/producer/user/login";
	private String legality;
	/**
	 * Failed password attempts today; loaded in onStart and saved in onStop.
	 */
	private int count;
	/**
	 * 处理页面动作
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x001:
				// 提交验证
				Map<String,String> map=new HashMap<String, String>();
				// The account comes from the stored user, so only the password is typed on this
				// screen.
				map.put("password", password.getText().toString());
				map.put("account", UserHelper.init(ChangePhoneActivity.this).getUserInfo().getAccount());
				GetDataHelper.getData(ChangePhoneActivity.this,258,true, LOGIN, map, ChangePhoneActivity.this);
				LoadingDialog.showLoading(ChangePhoneActivity.this,"正在提交...");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		initData();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The default "0:now" means a first run starts at zero attempts dated today.
		legality=PreferencesHelper.getInstance("Setting").getParam(this, "Legality",0+":"+System.currentTimeMillis()).toString();
		String[] str=legality.split(":");
		// The count is kept only if it was saved on today's date. For example, "2:<today's
		// millis>" gives 2, while a value saved yesterday resets to 0.
		if(CommonHelper.with().formatDate(new Date(Long.parseLong(str[1])),"yyyy-MM-dd").equals(CommonHelper.with().formatDate(new Date(System.currentTimeMillis()),"yyyy-MM-dd"))){
			count=Integer.parseInt(str[0]);
		}else{
			count=0;
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		RequestManager.cancelAll(this);
		// Saves the current time with the count, so the day check in onStart compares against the
		// last time this screen stopped.
		PreferencesHelper.getInstance("Setting").setParam(this,"Legality",count+":"+System.currentTimeMillis());
	}
	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		title.setText("更换手机号");
		String con = "当前手机号："+UserHelper.init(this).getUserInfo().getAccount()+",为了帐号安全，请先验证身份";
		SpannableStringBuilder spannBuilder = new SpannableStringBuilder(con);
		// Colours the characters from index 6 to index 17, which is the 11 characters right after
		// the 6-character prefix "当前手机号：".
		spannBuilder.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.orange)), 6, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		phone.setText(spannBuilder);
	}

	/**
	 * 返回
	 * @param view
	 */
	@OnClick(R.id.img_back)
	public void backClick(View view){
		this.finish();
	}
	/**
	 * 下一步
	 * @param view
	 */
	@OnClick(R.id.next)
	public void nextClick(View view){
		if(TextUtils.isEmpty(password.getText().toString())){
			ToastUtil.show(this,"请填写密码");
		}else{
			// Empty passwords are rejected before the handler sends any request.
			handler.sendEmptyMessage(0x001);
		}
	}
	@Override
	public void onDataSuccess(int type, int isNetwork, Object object) {
		switch (type) {
		case 258:
			if(object instanceof UserInfo){
				Bundle bundle=new Bundle();
				bundle.putInt("type",3);
				ActivityHelper.init(this).startActivity(VerifyPhoneActivity.class,bundle);
			}else{
				ToastUtil.show(this,"密码错误,3次后将需重新登录");
				count++;
				// Attempts 1 to 3 only show the toast. The fourth failure resets the count, opens
				// login, finishes this screen, deletes the "user" table and clears the cached user
				// info.
				if(count>3){
					count=0;
					ActivityHelper.init(this).startActivity(LoginActivity.class);
					this.finish();
					OperateSQLiteHelper.getInit(this).deleteData("user");
					UserHelper.init(this).setUserInfo(null);
					
				}
			}
			break;
		}
		// Closes the dialog that the handler opened, whatever the reply was.
		LoadingDialog.closeLoading();
	}
	@Override
	public void onDataError(int type, String reason) {
		LoadingDialog.closeLoading();
		ToastUtil.show(this, this.getResources().getString(R.string.network_error));
	}
	
}
