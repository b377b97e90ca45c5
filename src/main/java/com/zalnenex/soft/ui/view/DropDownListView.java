/*
 * A plain ListView subclass whose one (Context, AttributeSet) constructor lets layout XML inflate
 * it.
 */
package com.zalnenex.soft.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表控件，目前只作为MainActivity里的字段类型
 */
public class DropDownListView extends ListView {

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
