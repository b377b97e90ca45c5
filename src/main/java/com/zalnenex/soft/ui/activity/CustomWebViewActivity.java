/*
 * Shows a web page in the app. onCreate reads the URL and an optional title from the launching
 * Intent and sets up a WebView with JavaScript on. A chrome client replaces the action bar title
 * with each page's own title only when the extra was empty.
 */
package com.zalnenex.soft.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnenex.soft.R;
import com.zalnenex.soft.controller.CustomWebViewActivityController;

/**
 * 网页页面：加载extra "web_url"，标题取extra "web_title"，没有传标题时用网页自己的标题
 */
public class CustomWebViewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_webview_layout);
        // This is final so the chrome client below can read it; null or empty lets page titles
        // take over.
        final String title = getIntent().getStringExtra("web_title");
        setActionBarTitle(title);

        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页面内打开，而不是跳到外部浏览器
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // This runs for every page title, including pages reached by links, so the bar
                // follows navigation only when no title extra was given.
                if (TextUtils.isEmpty(title)) {
                    getSupportActionBar().setTitle(pageTitle);
                }
            }
        });
        // Loading comes last, after both clients are attached, so the first page's links and title
        // already go through them.
        mWebView.loadUrl(getIntent().getStringExtra("web_url"));
    }

    /**
     * Takes CustomWebViewActivityController events and does nothing with them.
     */
    public void onEventMainThread(CustomWebViewActivityController event) {
    }
}
