/*
 * A fixed ExpandableListAdapter model with one group titled "用户评价" and no children, so the list
 * shows only that header row. Group rows are TextViews built in code and reused when recycled.
 */
package com.zalnenex.soft.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnenex.soft.adapter.base.BaseExpandAdapter;

/**
 * 用户详情页的评价列表：一个"用户评价"分组，目前没有评价数据，分组下没有子项
 */
public class UserCommontAdapter extends BaseExpandAdapter {

    private static final String GROUP_TITLE = "用户评价";

    public UserCommontAdapter(Context pContext) {
        super(pContext);
    }

    @Override
    public int getGroupCount() {
        // Only group position 0 ever exists.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With zero children the list requests no child rows, so getChild and getChildView's
        // returns go unused.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return GROUP_TITLE;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions. hasStableIds holding true is consistent, since the single group never
        // changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The cast assumes convertView came from this method.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            // 12dp truncated to pixels, so density 3.0 gives 36 px. This is set only when the view
            // is created; reused views keep it.
            int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER_VERTICAL);
        }
        // Set on every call, for new and reused views alike.
        textView.setText(GROUP_TITLE);
        return textView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // No child can be selected.
        return false;
    }
}
