/*
 * Lets the user pick one of the logged-in factory's shipping templates. The list comes from the
 * shipping endpoint with the factory id appended, and a tap returns "tmpl_id" and "tmpl_name" to
 * the caller. Loading goes through handler message 1 at creation, and again on restart while the
 * list is empty, since onStop cancels outstanding requests. onDataSuccess ignores its type
 * argument and treats any List reply as the template list.
 */
package com.torlatec.producer.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.adapter.TemplateAdapter;
import com.torlatec.producer.bean.Template;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 运费模板选择界面
 */
@ContentView(R.layout.activity_template)
public class TemplateActivity extends BaseActivity implements DataCallBack, AdapterView.OnItemClickListener {

    @ViewInject(R.id.listView)
    ListView listView;
    @ViewInject(R.id.title)
    TextView title;
    private TemplateAdapter adapter;
    /**
     * The adapter is given this instance, so it must be changed in place rather than reassigned.
     */
    private List<Template> list;
    private final String TEMPLATE = "http://api.vendor.example/producer/shipping/";
    private String factory_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().addActivity(this);
        ViewUtils.inject(this);
        initData();
    }

    @Override
    public void initData() {
        title.setText("选择运费模板");
        // Needs a stored user, because the factory id is appended to the request URL.
        factory_id = UserHelper.init(this).getUserInfo().getFactory_id();
        list = new ArrayList<Template>();
        adapter = new TemplateAdapter(this);
        adapter.setList(list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The load is routed through handler message 1, the same path onRestart uses.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        RequestManager.cancelAll(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // a load that onStop cancelled is sent again
        if (list.isEmpty()) {
            handler.sendEmptyMessage(1);
        }
    }

    @OnClick(R.id.backImageView)
    public void backClick(View view) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Both extras are read from the same row. Leaving by the back arrow sets no result, so the
        // caller gets RESULT_CANCELED.
        intent.putExtra("tmpl_id", list.get(position).getTmpl_id());
        intent.putExtra("tmpl_name", list.get(position).getName());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDataSuccess(int type, int isNetwork, Object object) {
        // Any List reply replaces the rows in place, whatever the type. Any other object is shown
        // as a toast.
        if (object instanceof List) {
            list.clear();
            list.addAll((List<Template>) object);
            adapter.notifyDataSetChanged();
        } else {
            ToastUtil.show(this, object);
        }
        LoadingDialog.closeLoading();
    }

    @Override
    public void onDataError(int type, String error) {
        // On error the list keeps its previous rows. If it is empty, the next restart asks again.
        LoadingDialog.closeLoading();
        ToastUtil.show(this, getResources().getString(R.string.network_error));
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Type 776 is passed along, for example a factory id of 12 gives the shipping
                    // path ending in /12.
                    GetDataHelper.getData(TemplateActivity.this, 776, false, TEMPLATE + factory_id, TemplateActivity.this);
                    break;
            }
            // Sits outside the switch, so the loading dialog opens for any message this handler
            // receives. Both callbacks close it.
            LoadingDialog.showLoading(TemplateActivity.this, null);
        }
    };
}
