/*
 * One-line rows of districts, each showing its name; the district id is neither shown nor
 * compared.
 */
package com.torlatec.producer.adapter;

import android.content.Context;

import com.torlatec.producer.bean.District;

/**
 * 区县列表适配器
 */
public class CityList3Adapter extends NameListAdapter<District> {

    public CityList3Adapter(Context context) {
        super(context);
    }

    @Override
    protected String getName(District item) {
        return item.getName();
    }
}
