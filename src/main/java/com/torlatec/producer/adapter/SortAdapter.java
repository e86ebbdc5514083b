/*
 * Checked list of categories shown by sort_name; the constructor fixes the chosen sort_id, which
 * each row's sort_id is compared with when bound.
 */
package com.torlatec.producer.adapter;

import android.content.Context;

import com.torlatec.producer.bean.Sort;

/**
 * 分类适配器: the selected category is checked and orange.
 */
public class SortAdapter extends CheckedNameListAdapter<Sort> {

    public SortAdapter(Context context, String sort_id) {
        super(context);
        setChosen_id(sort_id);
    }

    @Override
    protected String getName(Sort item) {
        return item.getSort_name();
    }

    @Override
    protected String getId(Sort item) {
        return item.getSort_id();
    }
}
