/*
 * One-line rows of cities, each showing its name; the city id is neither shown nor compared.
 */
package com.torlatec.producer.adapter;

import android.content.Context;

import com.torlatec.producer.bean.City;

/**
 * 城市列表适配器
 */
public class CityList2Adapter extends NameListAdapter<City> {

    public CityList2Adapter(Context context) {
        super(context);
    }

    @Override
    protected String getName(City item) {
        return item.getName();
    }
}
