/*
 * One-line rows of provinces, each showing its name; the province id is neither shown nor
 * compared.
 */
package com.torlatec.producer.adapter;

import android.content.Context;

import com.torlatec.producer.bean.Province;

/**
 * 省份列表适配器
 */
public class CityListAdapter extends NameListAdapter<Province> {

    public CityListAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getName(Province item) {
        return item.getName();
    }
}
