/*
 * Shows a tabbed pager with one AskMyFragment per title in the cf_my_ask_str array, under a custom
 * toolbar whose title opens a popup for choosing an ask type to filter by. AskPresenter is asked
 * for the type list at startup, and the list arrives through onEventMainThread with code 1, which
 * replaces mAskEntity. Tapping the title before the list has arrived shows a loading dialog and
 * requests it again instead of opening the popup. The popup's check callback stores the chosen
 * type for the current page index in tab_type and tells that page's fragment to refresh, so each
 * tab keeps its own filter.
 */
package com.zalnenex.soft.ui.activity;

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
import com.zalnenex.soft.controller.AskMyActivityController;
import com.zalnenex.soft.presenter.AskPresenter;
import com.zalnenex.soft.ui.fragment.AskMyFragment;
import com.zalnenex.soft.ui.view.logic.AskPopView;
import com.zalnenex.soft.utils.CommonUtils;
import com.core.library.adapter.CustomFragmentPagerAdapter;
import com.core.library.adapter.PagerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 问我
 */
public class AskMyActivity extends BaseActivity {

    private ViewPager mViewPager;
    private TabLayout tabLayout;
    private PagerManager factory;
    /**
     * Ask types from the presenter; this stays empty until an event with code 1 is handled, and
     * the title tap checks it to decide whether to request again.
     */
    private List<AskTypeEntity> mAskEntity = new ArrayList<>();
    private TextView mToolbarTtile;
    private AskPopView askPopView;

    /**
     * Selected type per pager position; a missing key means that tab shows all types.
     */
    private HashMap<Integer, AskTypeEntity> tab_type = new HashMap<>();

    private AskPresenter askPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_askgrab_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.back_icon);
        // The mask limits the change to custom, home and title, and only custom is turned on, so
        // the inflated title bar replaces the default title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM |
                        ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        View tabBar = getLayoutInflater().inflate(R.layout.toolbar_ask_grab_layout, null);

        mToolbarTtile = (TextView) tabBar.findViewById(R.id.tv_title);
        TextView tv_wdith= (TextView) tabBar.findViewById(R.id.tv_width);
        // Sizes the tv_width view to the first value returned by CommonUtils.getWidthHeight.
        tv_wdith.setWidth(CommonUtils.getWidthHeight(this)[0]);
        actionBar.setCustomView(tabBar);
        // Must run after mToolbarTtile is looked up, because initViews registers the click
        // listener on it.
        initViews();
    }


    @Override
    protected void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_title:
                // With no types loaded, this tap only shows the loading dialog and requests again;
                // the popup opens on a later tap once the event has filled the list.
                if (mAskEntity.size() <= 0) {
                    showLoaddingBar();
                    askPresenter.getAskType();
                } else {
                    // A second tap while the popup is showing closes it and restores the down
                    // arrow, so the title works as a toggle.
                    if (askPopView.isShow()){
                        askPopView.disMiss();
                        mToolbarTtile.setCompoundDrawablesWithIntrinsicBounds(null,
                                null, getResources()
                                        .getDrawable(R.mipmap.down_arrow), null);
                        return;
                    }
                    mToolbarTtile.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, getResources()
                                    .getDrawable(R.mipmap.top_arrow), null);
                    askPopView.show(v);
                    askPopView.setPresBtn(mToolbarTtile);
                    // Passes this tab's stored type, or null when none is stored, so the popup can
                    // mark the current choice.
                    askPopView.refreshData(mAskEntity, tab_type.get(mViewPager.getCurrentItem()));
                }
            default:
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        askPresenter = new AskPresenter(this);
        addOnClick(mToolbarTtile);
        askPopView = new AskPopView(this);
        askPopView.setLabListener(new AskPopView.LableCheckListener() {
            @Override
            public void onCheck(AskTypeEntity askEntity, boolean check) {

                // getItem returns the fragment at the current position; the cast holds because the
                // setup loop adds only AskMyFragment pages.
                AskMyFragment askMyFragment = (AskMyFragment) factory.getItem(mViewPager
                        .getCurrentItem());
                if (check) {
                    mToolbarTtile.setText(askEntity.type_name);
                    // Keyed by the current page index, so switching tabs and reopening the popup
                    // shows that tab's own choice.
                    tab_type.put(mViewPager.getCurrentItem(), askEntity);

                } else {
                    tab_type.remove(mViewPager.getCurrentItem());
                    mToolbarTtile.setText(R.string.cf_all);
                    // When a type is unchecked, the callback's entity is replaced by an "all"
                    // entity with id 0, so the fragment receives a reset rather than the type just
                    // cleared.
                    askEntity = new AskTypeEntity();
                    askEntity.setType_id(0);
                    askEntity.setType_name(getString(R.string.cf_all));
                }
                askMyFragment.refreData(askEntity);
            }
        });
        String[] titles = getResources().getStringArray(R.array.cf_my_ask_str);
        tabLayout = (TabLayout) findViewById(R.id.tl_tab);
        mViewPager = (ViewPager) findViewById(R.id.vp_container);
        factory = new PagerManager();
        for (int i = 0; i < titles.length; i++) {
            Bundle bundle = new Bundle();
            // The type argument is 1-based: the first title (index 0) gets type 1, the second gets
            // type 2.
            bundle.putInt("type", i + 1);
            Fragment fragment = new AskMyFragment();
            fragment.setArguments(bundle);
            factory.addFragment(fragment, titles[i]);
        }

        // Clears any tabs already in the layout before the adapter and new tabs are added.
        if (tabLayout.getTabCount() > 0) {
            tabLayout.removeAllTabs();
        }

        CustomFragmentPagerAdapter modelPagerAdapter = new CustomFragmentPagerAdapter(
                getSupportFragmentManager
                (), factory);
        mViewPager.setAdapter(modelPagerAdapter);
        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(titles[i]);
            tabLayout.addTab(tab);
        }
        // Links the tab strip to the pager so selecting a tab and swiping stay in step.
        tabLayout.setupWithViewPager(mViewPager);
        // Starts the first type request without a loading dialog; the result is only stored for
        // later use by the popup.
        askPresenter.getAskType();
    }

    /**
     * Delivered by the EventBus registration made in BaseActivity.onCreate; only code 1 is
     * handled, and its object is a BeanWrapper holding the type list.
     */
    public void onEventMainThread(AskMyActivityController event){
        switch (event.code) {
            case 1:
                dismissLoaddingBar();
                BeanWrapper<List<AskTypeEntity>> askTypeEntities= (BeanWrapper<List<AskTypeEntity>>) event.object;
                // Clearing before addAll means a repeated response replaces the list rather than
                // duplicating entries.
                mAskEntity.clear();
                mAskEntity.addAll(askTypeEntities.data);
                break;
        }
    }
}
