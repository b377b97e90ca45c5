/*
 * Runs only the base activity setup; no layout is set.
 */
package com.zalnenex.soft.ui.activity;

import android.os.Bundle;

public class RegistActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
