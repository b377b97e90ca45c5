/*
 * Screen titled with the protocol string that shows the car authentication layout inside the base
 * class's scroll container, with black title text and a back indicator.
 */
package com.zalnenex.soft.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.zalnenex.soft.R;
import com.zalnenex.soft.controller.ProtocolActivityController;

public class ProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setScrollContentView(R.layout.activity_car_authentication_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.cf_pro);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.back_icon);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black_333333));
    }

    /**
     * Receives ProtocolActivityController events and does nothing with them.
     */
    public void onEventMainThread(ProtocolActivityController event) {

    }
}
