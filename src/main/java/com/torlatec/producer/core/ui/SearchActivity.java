/*
 * Shows saved search words from the local "search" table, newest first, and returns a chosen
 * keyword to the caller through setResult as the "keyword" extra. A keyword comes either from the
 * text field, via the next button or the keyboard's search action, or from tapping a history row.
 * Only the text-field path stores the word with a timestamp. The adapter holds the same list
 * instance as this activity, so findKey and cleanClick change the list in place and then notify
 * the adapter. The clean button is visible only while history exists.
 */
package com.torlatec.producer.core.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.adapter.SearchAdapter;
import com.torlatec.producer.bean.SearchKey;
import com.torlatec.producer.db.OperateSQLiteHelper;
import com.torlatec.producer.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements
        TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.search_editText)
    ClearEditText search_editText;
    @ViewInject(R.id.clean)
    ImageView cleanButton;
    @ViewInject(R.id.listView)
    ListView listView;
    private SearchAdapter adapter;
    /**
     * The adapter is given this instance through setKeyList. Reassigning the field would leave the
     * adapter showing the old list.
     */
    private List<SearchKey> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().addActivity(this);
        ViewUtils.inject(this);
        initData();
    }

    @Override
    public void initData() {
        search_editText.setOnEditorActionListener(this);
        adapter = new SearchAdapter(this);
        list = new ArrayList<SearchKey>();
        adapter.setKeyList(list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findKey();
    }

    /**
     * 查询关键词
     */
    public void findKey() {
        // Ordering by the time column descending puts the most recent search first.
        Cursor cursor = OperateSQLiteHelper.getInit(this)
                .queryData("search", "time desc");
        list.clear();
        // The count check keeps an empty cursor from being read. moveToFirst followed by the
        // do/while visits every row exactly once.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                SearchKey searchKey = new SearchKey();
                searchKey.setKey(cursor.getString(cursor.getColumnIndex("word")));
                // Rows whose word is null or empty are skipped.
                if (!TextUtils.isEmpty(searchKey.getKey())) {
                    list.add(searchKey);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // The clean button tracks whether any history was loaded.
        if (list.size() > 0) {
            adapter.notifyDataSetChanged();
            cleanButton.setVisibility(View.VISIBLE);
        } else {
            cleanButton.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.backImageView)
    public void backClick(View view) {
        finish();
    }

    @OnClick(R.id.next)
    public void searchClick(View view) {
        // Trimmed, so "  shoes " is both returned and stored as "shoes".
        String keyword = search_editText.getText().toString().trim();
        Intent intent = new Intent();
        intent.putExtra("keyword", keyword);
        setResult(Activity.RESULT_OK, intent);
        // finish only schedules closing, so the insert below still runs in this call.
        finish();
        ContentValues contentValues = new ContentValues();
        // Time is stored as a string of epoch milliseconds. findKey sorts on it to decide the
        // order.
        contentValues.put("time", System.currentTimeMillis() + "");
        contentValues.put("word", keyword);
        OperateSQLiteHelper.getInit(this).insertData("search", "word", contentValues);
    }

    @OnClick(R.id.clean)
    public void cleanClick(View view) {
        // Deletes every saved word, then empties the in-memory list so the view matches without a
        // re-query.
        OperateSQLiteHelper.getInit(this).deleteData("search");
        list.clear();
        adapter.notifyDataSetChanged();
        cleanButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed. Returning false leaves other editor actions to their
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // A null view is fine because searchClick never reads its argument.
            searchClick(null);
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A history tap returns the stored word without adding a row or refreshing its time.
        String keyword = list.get(position).getKey();
        Intent intent = new Intent();
        intent.putExtra("keyword", keyword);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
