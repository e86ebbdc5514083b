/*
 * Shows each freight template as a one-line row with its name; no selection is kept.
 */
package com.torlatec.producer.adapter;

import android.content.Context;

import com.torlatec.producer.bean.Template;

/**
 * 运费模板适配器
 */
public class TemplateAdapter extends NameListAdapter<Template> {

    public TemplateAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getName(Template item) {
        return item.getName();
    }
}
