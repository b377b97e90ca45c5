/*
 * Shows ask lists in tabs, one AskGrabFragment per title in the cf_ask_str array, each created
 * with a 1-based "type" argument. A custom action-bar title opens AskPopView, which lists the ask
 * types fetched by AskPresenter.getAskType. Checking or unchecking a type refilters the fragment
 * of the current tab. tab_type remembers the type chosen per tab position, and mTmpAskEntity
 * carries the last choice to whichever tab is selected next. The options menu opens AskMyActivity.
 */
package com.zalnenex.soft.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.AskTypeEntity;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.controller.AskActivityController;
import com.zalnenex.soft.presenter.AskPresenter;
import com.zalnenex.soft.ui.fragment.AskGrabFragment;
import com.zalnenex.soft.ui.view.logic.AskPopView;
import com.zalnenex.soft.utils.CommonUtils;
import com.core.library.adapter.CustomFragmentPagerAdapter;
import com.core.library.adapter.PagerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AskGrabActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager mViewPager;
    private AskPresenter askPresenter;
    private TextView mToolbarTtile;
    private AskPopView askPopView;
    /**
     * Ask types from the latest getAskType response. It stays empty until case 1 arrives, and
     * until then a title tap fetches them again instead of opening the popup.
     */
    private List<AskTypeEntity> mAskEntity = new ArrayList<>();
    private PagerManager factory;
    /**
     * Maps a tab position to the type chosen on it. A position with no entry means "all".
     */
    private HashMap<Integer, AskTypeEntity> tab_type = new HashMap<>();
    /**
     * Last type checked or cleared in the popup. A cleared choice is an entity with type_id 0
     * named "all".
     */
    private AskTypeEntity mTmpAskEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_askgrab_layout);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.back_icon);


        // With this mask the custom view is shown while the home and title areas are hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        final View tabBar = getLayoutInflater().inflate(R.layout.toolbar_ask_grab_layout, null);
        mToolbarTtile = (TextView) tabBar.findViewById(R.id.tv_title);

        TextView tv_wdith = (TextView) tabBar.findViewById(R.id.tv_width);
        // The spacer view takes the first value returned by CommonUtils.getWidthHeight.
        tv_wdith.setWidth(CommonUtils.getWidthHeight(this)[0]);
        actionBar.setCustomView(tabBar);

        initViews();
    }

    @Override
    protected void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_title:
                // With no types loaded yet, a tap only shows the loading bar and fetches them. The
                // popup opens on a later tap, after case 1 has filled mAskEntity.
                if (mAskEntity.size() <= 0) {
                    showLoaddingBar();
                    askPresenter.getAskType();
                } else {
                    // Each tap toggles the popup and swaps the arrow icon: top while open, down
                    // once dismissed.
                    if (askPopView.isShow()) {
                        askPopView.disMiss();
                        mToolbarTtile.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.down_arrow), null);
                    } else {
                        mToolbarTtile.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.top_arrow), null);
                        askPopView.show(v);
                        askPopView.setPresBtn(mToolbarTtile);
                        // The popup receives the type stored for the current tab, or null when
                        // that tab shows all.
                        askPopView.refreshData(mAskEntity, tab_type.get(mViewPager.getCurrentItem()));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ask_grab_men, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.i_myask) {
            startActivity(new Intent(this, AskMyActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        askPresenter = new AskPresenter(this);
        // mToolbarTtile was found in onCreate before initViews runs, so the click can be attached
        // here.
        addOnClick(mToolbarTtile);
        askPopView = new AskPopView(this);
        askPopView.setLabListener(new AskPopView.LableCheckListener() {
            @Override
            public void onCheck(AskTypeEntity askEntity, boolean check) {
                AskGrabFragment askGrabFragment = (AskGrabFragment) factory.getItem(mViewPager.getCurrentItem());
                if (check) {
                    mToolbarTtile.setText(askEntity.type_name);
                    tab_type.put(mViewPager.getCurrentItem(), askEntity);
                } else {
                    tab_type.remove(mViewPager.getCurrentItem());
                    mToolbarTtile.setText(R.string.cf_all);
                    askEntity = new AskTypeEntity();
                    askEntity.setType_id(0);
                    askEntity.setType_name(getString(R.string.cf_all));
                }
                mTmpAskEntity = askEntity;
                askGrabFragment.refreData(askEntity);
            }
        });

        String[] titles = getResources().getStringArray(R.array.cf_ask_str);
        tabLayout = (TabLayout) findViewById(R.id.tl_tab);
        mViewPager = (ViewPager) findViewById(R.id.vp_container);
        factory = new PagerManager();

        //根据标题栏加载类型
        for (int i = 0; i < titles.length; i++) {
            Bundle bundle = new Bundle();
            // Types are 1-based: the first title gets type 1, the second type 2.
            bundle.putInt("type", (i + 1));
            Fragment fragment = new AskGrabFragment();
            fragment.setArguments(bundle);
            factory.addFragment(fragment, titles[i]);
        }
        // Any tabs already present, for example from the layout, are cleared before new ones are
        // added.
        if (tabLayout.getTabCount() > 0) {
            tabLayout.removeAllTabs();
        }

        final CustomFragmentPagerAdapter modelPagerAdapter = new CustomFragmentPagerAdapter(getSupportFragmentManager(), factory);
        mViewPager.setAdapter(modelPagerAdapter);

        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(titles[i]);
            tabLayout.addTab(tab);
        }
        // Links the tab strip with the pager, whose adapter holds the fragments built above.
        tabLayout.setupWithViewPager(mViewPager);
        // Types are fetched at start, so the first title tap can usually open the popup at once.
        askPresenter.getAskType();

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                AskGrabFragment askGrabFragment = (AskGrabFragment) modelPagerAdapter.getItem(position);
                askGrabFragment.getAskTypeId();
                // Once any type has been chosen, every newly selected tab is refiltered to it and
                // its tab_type entry is updated. Type_id 0 removes the entry. Before any choice,
                // tabs keep their own data.
                if (mTmpAskEntity != null) {
                    mToolbarTtile.setText(mTmpAskEntity.getType_name());
                    askGrabFragment.refreData(mTmpAskEntity);
                    // The popup marks the type this tab now shows.
                    if (mTmpAskEntity.getType_id() != 0) {
                        tab_type.put(position, mTmpAskEntity);
                    } else {
                        tab_type.remove(position);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    //订阅事件
    public void onEventMainThread(AskActivityController event) {
        // Code 1 replaces mAskEntity with the response data and hides the loading bar. Other codes
        // are ignored here.
        switch (event.code) {
            case 1:
                dismissLoaddingBar();
                BeanWrapper<List<AskTypeEntity>> askTypeEntities = (BeanWrapper<List<AskTypeEntity>>) event.object;
                mAskEntity.clear();
                mAskEntity.addAll(askTypeEntities.data);
                break;
        }
    }
}
