/*
 * A settings screen that shows the cache size and app version and links to the account,
 * notification, feedback, store and dialler screens. Background work runs on CommonHelper's
 * executor and reports back through the handler. Message 1 carries the computed cache size,
 * message 2 signals that clearing has finished, and message 3 starts the update check, whose reply
 * arrives as type 520 in onDataSuccess. The clear-cache dialog uses this activity as its confirm
 * listener, so onClick(SweetAlertDialog) is where files are actually deleted. Logging out empties
 * the user and Json tables and the in-memory user, then returns to LoginActivity.
 */
package com.torlatec.producer.core.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.bean.Update;
import com.torlatec.producer.db.OperateSQLiteHelper;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.update.UpdateVersionHelper;
import com.torlatec.producer.util.ActivityHelper;
import com.torlatec.producer.util.CommonHelper;
import com.torlatec.producer.util.FileManager;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.PreferencesHelper;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.util.VersionUtil;
import com.torlatec.producer.volley.GetDataHelper;

import java.io.File;

/**
 * 设置界面
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements SweetAlertDialog.OnSweetClickListener, DataCallBack {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.curr_cache)
    TextView curr_cache;
    @ViewInject(R.id.version)
    TextView version;
    @ViewInject(R.id.exit)
    TextView exit;
    private final String UPDATE = "http://api.vendor.example/producer/update";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().addActivity(this);
        ViewUtils.inject(this);
        initData();
    }

    @Override
    public void initData() {
        title.setText("设置");
        // A placeholder shown until the worker posts message 1 with the real size.
        curr_cache.setText("0.00M");
        // The size is measured on a worker thread, and the text is applied later by the handler on
        // the main thread, because views may only be touched there.
        CommonHelper.with().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                // Bytes are turned into megabytes rounded to two decimals. For example, 1,500,000
                // bytes gives 150,000,000 / 1,048,576 ≈ 143.05, which rounds to 143 and becomes
                // 1.43.
                float currMemory = Math.round(FileManager.getCacheSize() * 100
                        / 1024f / 1024f) / 100f;
                // CommonHelper.format does the display formatting, and the result travels to the
                // handler in message.obj.
                message.obj = CommonHelper.with().format(currMemory) + "M";
                handler.sendMessage(message);
            }
        });
        version.setText("当前版本号："
                + VersionUtil.getVersionName(this));
    }

    @OnClick(R.id.backImageView)
    public void backClick(View view) {
        finish();
    }

    @OnClick(R.id.accounts_psw_layout)
    public void accounts_pswClick(View view) {
        ActivityHelper.init(this).startActivity(ModifyActivity.class);
    }

    @OnClick(R.id.remind_layout)
    public void remindClick(View view) {
        ActivityHelper.init(this).startActivity(NoticeSetActivity.class);
    }

    @OnClick(R.id.clear_layout)
    public void clearClick(View view) {
        // The dialog is shown first and then configured. Its confirm listener is this activity, so
        // confirming calls onClick below.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        sweetAlertDialog.show();
        sweetAlertDialog.showCancelButton(true);
        sweetAlertDialog.setContentText("您确定要清除缓存吗？");
        sweetAlertDialog.setConfirmClickListener(this);
    }

    @OnClick(R.id.update_layout)
    public void updateClick(View view) {
        // The update check is routed through handler message 3 instead of being sent directly.
        handler.sendEmptyMessage(3);
    }

    @OnClick(R.id.feedback_layout)
    public void feedbackClick(View view) {
        Bundle bundle = new Bundle();
        ActivityHelper.init(this).startActivity(FeedBackActivity.class, bundle);
    }

    @OnClick(R.id.encourage_layout)
    public void encourageClick(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens this package's listing through the market scheme. With no app to handle it,
            // startActivity throws ActivityNotFoundException, which lands in the catch as a toast.
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(this, "未找到安卓市场");
        }
    }

    @OnClick(R.id.phone_layout)
    public void phoneClick(View view) {
        // The number comes from the service_phone_tip string resource. ACTION_DIAL only fills in
        // the dialler and does not place the call.
        Intent intent = new Intent(
                Intent.ACTION_DIAL,
                Uri.parse("tel:" + getResources().getString(R.string.service_phone_tip)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @OnClick(R.id.exit)
    public void exitClick(View view) {
        // Logout clears the stored user rows and cached JSON rows, then clears the in-memory user
        // so UserHelper no longer returns the old account.
        OperateSQLiteHelper.getInit(this).deleteData("user");
        OperateSQLiteHelper.getInit(this).deleteData("Json");
        UserHelper.init(this).setUserInfo(null);
        OperateSQLiteHelper.getInit(this).deleteData("Json");
        ActivityHelper.init(this).startActivity(LoginActivity.class);
        finish();
        // finish does not stop this method, so the isLine preference is still written to false
        // after the login screen is started.
        PreferencesHelper.getInstance("Setting").setParam(this, "isLine", false);
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        // The loading dialog opens before the confirm dialog is cancelled. Message 2 closes it
        // once deletion is done.
        LoadingDialog.showLoading(this, "正在删除...");
        sweetAlertDialog.cancel();
        CommonHelper.with().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Deletion runs on the executor so the main thread is not blocked. Message 2 is
                // sent only after delete returns.
                FileManager.delete(new File(FileManager.getSaveFilePath() + "/"
                        + "yasnProducer/"));
                handler.sendEmptyMessage(2);
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    curr_cache.setText(msg.obj.toString());
                    break;
                case 2:
                    curr_cache.setText("0.00M");
                    // Both the in-memory and the saved currMemory are reset to zero, so later
                    // readers see the cleared size.
                    CommonHelper.with().setCurrMemory(0L);
                    PreferencesHelper.getInstance("Setting").setParam(
                            SettingActivity.this, "currMemory",
                            CommonHelper.with().getCurrMemory());
                    LoadingDialog.closeLoading();
                    break;
                case 3:
                    // Type 520 is matched in onDataSuccess, and both callbacks close the dialog
                    // opened on the next line.
                    GetDataHelper.getData(SettingActivity.this, 520, true, UPDATE, SettingActivity.this);
                    LoadingDialog.showLoading(SettingActivity.this, null);
                    break;
            }
        }
    };

    @Override
    public void onDataSuccess(int type, int isNetwork, Object object) {
        switch (type) {
            case 520:
                if (object instanceof Update) {
                    // An Update reply is handed to UpdateVersionHelper. Any other object is shown
                    // as a toast.
                    UpdateVersionHelper.updateVersion(this, (Update) object);
                } else {
                    ToastUtil.show(this, object);
                }
                break;
        }
        // Closes the dialog opened by message 3, whatever the type.
        LoadingDialog.closeLoading();
    }

    @Override
    public void onDataError(int type, String error) {
        // The callback's error text is discarded in favour of the generic network error string.
        ToastUtil.show(this, getResources().getString(R.string.network_error));
        LoadingDialog.closeLoading();
    }
}
