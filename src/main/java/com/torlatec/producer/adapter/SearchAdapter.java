/*
 * Lists saved search keys as one-line rows showing each key; setKeyList simply hands the list to
 * setList.
 */
package com.torlatec.producer.adapter;

import android.content.Context;

import com.torlatec.producer.bean.SearchKey;

import java.util.List;

/**
 * 搜索历史关键字适配器
 */
public class SearchAdapter extends NameListAdapter<SearchKey> {

    public SearchAdapter(Context context) {
        super(context);
    }

    public void setKeyList(List<SearchKey> list) {
        setList(list);
    }

    @Override
    protected String getName(SearchKey item) {
        return item.getKey();
    }
}
