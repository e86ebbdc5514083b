/*
 * Shows express companies by name in a checked list; setExpress_id sets the id each row's
 * express_id is compared with.
 */
package com.torlatec.producer.adapter;

import android.content.Context;

import com.torlatec.producer.bean.Express;

/**
 * 快递公司适配器: the company already chosen is checked and orange.
 */
public class ExpressAdapter extends CheckedNameListAdapter<Express> {

    public ExpressAdapter(Context context) {
        super(context);
    }

    /**
     * Takes effect when rows are next bound; null leaves every row unchecked.
     */
    public void setExpress_id(String express_id) {
        setChosen_id(express_id);
    }

    @Override
    protected String getName(Express item) {
        return item.getExpress_name();
    }

    @Override
    protected String getId(Express item) {
        return item.getExpress_id();
    }
}
