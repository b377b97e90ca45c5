/*
 * Shows the about screen with a fixed title and the app's version name, read through CommonUtils
 * and prefixed with "v".
 */
package com.zalnenex.soft.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.controller.AboutActivityController;
import com.zalnenex.soft.utils.CommonUtils;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_layout);
        setActionBarTitle("关于我们");
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        // For a version name of 2.1 the label reads v2.1.
        tv_version.setText("v" + CommonUtils.getVersionName(this));
    }

    public void onEventMainThread(AboutActivityController event) {
    }
}
