/*
 * Collects a company name, landline, city and password for a new producer account, checks them
 * when the done button is pressed, and posts them to the register endpoint together with the
 * mobile number passed in by the launching screen. The city comes from CityActivity, started for
 * result with request code 257, whose reply fills regions_id. Submission goes through handler
 * message 1, which builds the form map and sends request 258. onDataSuccess saves the account,
 * factory id and password into the locally stored user and moves on to CompleteActivity. onStop
 * cancels outstanding requests through RequestManager.
 */
package com.torlatec.producer.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.bean.UserInfo;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.util.ActivityHelper;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.view.ClearEditText;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements DataCallBack {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.operate)
    LinearLayout operate;
    @ViewInject(R.id.operate_text)
    TextView operate_text;
    @ViewInject(R.id.company_name)
    ClearEditText company_name;
    @ViewInject(R.id.region_name)
    TextView region_name;
    @ViewInject(R.id.company_tel)
    ClearEditText company_tel;
    @ViewInject(R.id.password)
    ClearEditText password;
    /**
     * Region id returned by CityActivity. It stays null until a city is picked, and operateClick
     * refuses to submit while it is empty.
     */
    private String regions_id;
    private final String REGISTER = "https://api.vendor.example/producer/user/register";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().addActivity(this);
        // Injection must come before initData, because initData writes to the title and operate
        // views that injection fills in.
        ViewUtils.inject(this);
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Outstanding requests are cancelled whenever the screen stops, which includes the time
        // CityActivity is in front of it.
        RequestManager.cancelAll(this);
    }
    @Override
    public void initData() {
        title.setText("注册信息");
        operate.setVisibility(View.VISIBLE);
        operate_text.setText("完成");
    }

    @OnClick({R.id.backImageView})
    public void backClick(View view) {
        finish();
    }

    @OnClick(R.id.region_layout)
    public void regionClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        // Request code 257 is matched in onActivityResult. The type value travels to CityActivity
        // in the bundle.
        ActivityHelper.init(this)
                .startActivityForResult(CityActivity.class, bundle, 257);
    }

    @OnClick(R.id.operate)
    public void operateClick(View view) {
        // The checks run in a fixed order and stop at the first failure, so only one toast
        // appears: company name, landline, city, password present, then password length.
        if (TextUtils.isEmpty(company_name.getText().toString())) {
            ToastUtil.show(this, "请填写公司名称");
        } else if (TextUtils.isEmpty(company_tel.getText().toString())) {
            ToastUtil.show(this, "请填写固定");
        } else if (TextUtils.isEmpty(regions_id)) {
            ToastUtil.show(this, "请选择所在城市");
        } else if (TextUtils.isEmpty(password.getText().toString())) {
            ToastUtil.show(this, "请填写密码");
        } else if (!(password.getText().toString().length() >= 6 && password
                .getText().toString().length() <= 16)) {
            ToastUtil.show(this, "密码必须为6-16个字符，区分大小写");
        } else {
            // Submission is posted to the handler rather than run inline, so the request is built
            // on the handler's next pass.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Map<String, String> map = new HashMap<String, String>();
                    // The mobile number is never typed on this screen. It must arrive in the
                    // launching Intent's "bundle" extra, otherwise getBundleExtra returns null and
                    // this line throws NullPointerException.
                    map.put("mobile",
                            getIntent().getBundleExtra("bundle").getString(
                                    "mobile"));
                    map.put("password", password.getText().toString());
                    map.put("factory_name", company_name.getText().toString());
                    map.put("region_id", regions_id);
                    // Full-width hyphens become ASCII hyphens, for example 0571－8888 is sent as
                    // 0571-8888.
                    map.put("factory_tel",
                            company_tel.getText().toString()
                                    .replace("－", "-"));
                    // Id 258 comes back as the type argument of onDataSuccess and onDataError.
                    GetDataHelper.getData(RegisterActivity.this, 258, true,
                            REGISTER, map, RegisterActivity.this);
                    LoadingDialog.showLoading(RegisterActivity.this, null);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the city picker is cancelled, the previously chosen name and regions_id stay as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 257:
                    region_name.setText(data.getStringExtra("name"));
                    regions_id = data.getStringExtra("regions_id");
                    break;
            }
        }
    }

    @Override
    public void onDataSuccess(int type, int isNetwork, Object object) {
        switch (type) {
            case 258:
                // A UserInfo reply means success. Any other object is handed to ToastUtil and
                // shown.
                if (object instanceof UserInfo) {
                    // The stored user is fetched and edited rather than replaced, so fields not
                    // set below keep their old values. Only the factory id is taken from the
                    // reply.
                    UserInfo userInfo = UserHelper.init(this).getUserInfo();
                    userInfo.setAccount(getIntent().getBundleExtra("bundle").getString("mobile"));
                    userInfo.setFactory_id(((UserInfo) object).getFactory_id());
                    userInfo.setPassword(password.getText().toString());
                    UserHelper.init(this).updateUser(userInfo);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "注册");
                    bundle.putString("tip1", "注册成功");
                    bundle.putString("tip2", "欢迎使用企业营销宝");
                    ActivityHelper.init(this).startActivity(CompleteActivity.class, bundle);
                    // Finishing drops the form from the back stack, so going back from
                    // CompleteActivity does not land here.
                    finish();
                } else {
                    ToastUtil.show(this, object);
                }
                break;
        }
        // Runs for every type, including ones the switch ignores, so the dialog opened in the
        // handler is always closed.
        LoadingDialog.closeLoading();
    }

    @Override
    public void onDataError(int type, String error) {
        // The error text from the callback is not shown. A generic network error string is shown
        // instead.
        ToastUtil.show(this, getResources().getString(R.string.network_error));
        LoadingDialog.closeLoading();
    }
}
