/*
 * Wraps each activity layout in a vertical LinearLayout whose first child is a Toolbar built in
 * code, then installs that Toolbar as the support action bar so menus and the home button go
 * through it. setContentView and setScrollContentView both call createToolbarRoot, which replaces
 * the toolbar field, then add the content below it with weight 1. setContentViewSuper skips the
 * wrapper and leaves the toolbar field as it was.
 */
package com.core.library.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 带Toolbar的activity基类：setContentView/setScrollContentView 在布局上方放一个代码创建的Toolbar，
 * 并把它设为ActionBar。主题须是 NoActionBar 类型。
 */
public abstract class BaseToolBarActivity extends AppCompatActivity {

    /**
     * Set afresh on each call to createToolbarRoot. It is null until setContentView or
     * setScrollContentView runs, and setContentViewSuper never sets it.
     */
    protected Toolbar toolbar;

    /**
     * 布局放在Toolbar下方，占满剩余高度
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        LinearLayout root = createToolbarRoot();
        // Inflating against root with attachToRoot false lets the layout's root attributes be read
        // as LinearLayout params, which the next line then replaces.
        View content = getLayoutInflater().inflate(layoutResID, root, false);
        // Height 0 with weight 1 gives the content all the height left under the toolbar.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
        // Runs after super.setContentView, so the toolbar is already in the window when it becomes
        // the action bar.
        setSupportActionBar(toolbar);
    }

    /**
     * 同setContentView，但布局放在ScrollView里，可整体滚动
     */
    public void setScrollContentView(@LayoutRes int layoutResID) {
        LinearLayout root = createToolbarRoot();
        ScrollView scrollView = new ScrollView(this);
        // fillViewport stretches short content to the full scroll height, so a match_parent layout
        // still fills the screen.
        scrollView.setFillViewport(true);
        View content = getLayoutInflater().inflate(layoutResID, scrollView, false);
        scrollView.addView(content);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
        setSupportActionBar(toolbar);
    }

    /**
     * 不加Toolbar，布局自己提供（如CollapsingToolbarLayout）
     */
    public void setContentViewSuper(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up icon, and pressing it closes this activity rather
        // than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 竖直的根布局，第一个子view是Toolbar：背景取主题的colorPrimary，高度取actionBarSize，
     * 用深色ActionBar主题使标题和图标为白色
     */
    private LinearLayout createToolbarRoot() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        // The dark overlay makes the title and icons light, while the light popup theme keeps the
        // overflow menu dark-on-light.
        toolbar = new Toolbar(new ContextThemeWrapper(this, android.support.v7.appcompat.R.style.ThemeOverlay_AppCompat_Dark_ActionBar));
        toolbar.setPopupTheme(android.support.v7.appcompat.R.style.ThemeOverlay_AppCompat_Light);
        TypedValue value = new TypedValue();
        // If the theme does not define colorPrimary, no background color is set.
        if (getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, value, true)) {
            toolbar.setBackgroundColor(value.data);
        }
        // Falls back to wrap_content when actionBarSize is not in the theme. Otherwise the
        // dimension is converted to pixels for the current density, so a 56dp size at density 3.0
        // gives 168 px.
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, value, true)) {
            height = TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return root;
    }
}
