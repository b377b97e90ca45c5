/*
 * Shows a user detail page as an expandable list, with a UserDetailTopView header above the rows
 * from UserCommontAdapter and the first group kept open.
 */
package com.zalnenex.soft.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.adapter.UserCommontAdapter;
import com.zalnenex.soft.ui.view.logic.UserDetailTopView;
import com.core.library.ui.widget.listview.WaterDropExpendListView;

public class UserDetailActivity extends BaseActivity {

    UserDetailTopView userDetailTopView;
    private WaterDropExpendListView waterDropListView;
    private UserCommontAdapter userCommontAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_expandablelistview_layout);
        initViews();
    }

    private void initViews() {
         waterDropListView= (WaterDropExpendListView) findViewById(R.id.content_listview);
        userDetailTopView=new UserDetailTopView(this);
        // The false makes the header non-selectable, so it is not treated as a clickable list
        // item.
        waterDropListView.addHeaderView(userDetailTopView,null,false);
        userCommontAdapter=new UserCommontAdapter(this);
        waterDropListView.setAdapter(userCommontAdapter);
        waterDropListView.setPullLoadEnable(false);
        waterDropListView.setDivider(null);
        waterDropListView.setChildDivider(null);
        waterDropListView.setGroupIndicator(null);
        waterDropListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning true consumes group clicks, so taps never collapse or expand a group
                // and group 0 stays expanded as set below.
                return true;
            }
        });
        waterDropListView.expandGroup(0);
    }
}
