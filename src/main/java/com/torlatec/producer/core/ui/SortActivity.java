/*
 * Lists the logged-in factory's product categories, fetched from the category endpoint with the
 * factory id appended, and returns the tapped row's id to the caller as "category_id". Each
 * successful load puts an extra first row with id "0" ahead of the server's categories. Loading
 * always goes through handler message 1: once at creation, and again on restart if the list is
 * still empty, because onStop cancels outstanding requests. The adapter is given the "sort_id"
 * from the launching Intent's bundle.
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

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.adapter.SortAdapter;
import com.torlatec.producer.bean.Sort;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表页面
 *
 */
@ContentView(R.layout.activity_sort)
public class SortActivity extends BaseActivity implements AdapterView.OnItemClickListener, DataCallBack {

    @ViewInject(R.id.listView)
    ListView listView;
    private SortAdapter adapter;
    /**
     * The same instance the adapter renders. onDataSuccess refreshes it in place.
     */
    private List<Sort> list;
    private String factory_id;
    private final String SORT = "http://api.vendor.example/producer/category/";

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
    protected void onRestart() {
        super.onRestart();
        // a load that onStop cancelled is sent again
        if (list.isEmpty()) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void initData() {
        // Needs a stored user. The factory id becomes the last path segment of the request URL.
        factory_id = UserHelper.init(this).getUserInfo().getFactory_id();
        // The launching Intent must carry a "bundle" extra, otherwise getBundleExtra returns null
        // and this line throws.
        adapter = new SortAdapter(this, getIntent().getBundleExtra("bundle").getString("sort_id"));
        list = new ArrayList<Sort>();
        adapter.setList(list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        handler.sendEmptyMessage(1);
    }

    /**
     * Back arrow, title and operate view all close the screen without setResult, so the caller
     * receives RESULT_CANCELED.
     */
    @OnClick({R.id.backImageView, R.id.title, R.id.operate})
    public void backClick(View view) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent();
        // Position 0 is the added row, so tapping it returns "0".
        intent.putExtra("category_id", list.get(position).getSort_id());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDataSuccess(int type, int isNetwork, Object object) {
        switch (type) {
            case 775:
                if (object instanceof List) {
                    // Clearing first means a repeated load replaces rows instead of doubling them.
                    list.clear();
                    list.addAll((List<Sort>) object);
                    Sort sort = new Sort();
                    sort.setSort_id("0");
                    sort.setSort_name("全部分类");
                    // For example, a reply of [A, B] is shown as [all-categories row, A, B].
                    list.add(0, sort);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(this, object);
                }
                break;
        }
        LoadingDialog.closeLoading();
    }

    @Override
    public void onDataError(int type, String error) {
        // Errors only close the dialog. The list is left unchanged, and if it is still empty the
        // load is retried on the next restart.
        LoadingDialog.closeLoading();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Type 775 is matched in onDataSuccess. For example, a factory id of 12 gives
                    // the category path ending in /12.
                    GetDataHelper.getData(SortActivity.this, 775, false, SORT + factory_id, SortActivity.this);
                    LoadingDialog.showLoading(SortActivity.this, null);
                    break;
            }
        }
    };
}
