/*
 * Builds a tabbed order center. Each title in cf_order_str gets one OrderCenterFragment, which
 * receives its index as the "type" argument. The fragments are shown in a ViewPager linked to a
 * TabLayout. The starting tab comes from the CURRTAB intent extra. Controller events are passed
 * only to commonEvent.
 */
package com.zalnenex.soft.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.zalnenex.soft.R;
import com.zalnenex.soft.controller.OrderCenterActivityController;
import com.zalnenex.soft.ui.fragment.OrderCenterFragment;
import com.core.library.adapter.CustomFragmentPagerAdapter;
import com.core.library.adapter.PagerManager;

public class OrderCenterActivity extends BaseActivity {

    private PagerManager factory;

    private TabLayout tabLayout;

    private ViewPager mViewPager;

    /**
     * Intent extra key for the initial tab index; 0 is used when it is absent.
     */
    public static final String CURRTAB = "currtab";

    private int currTab = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_center_layout);
        bindViews();
        ActionBar actionBar=getSupportActionBar();
        actionBar.setTitle(R.string.cf_order_center);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.back_icon);
    }

    private void bindViews() {
        String[] titles=getResources().getStringArray(R.array.cf_order_str);
        tabLayout = (TabLayout) findViewById(R.id.tl_tab);
        mViewPager = (ViewPager) findViewById(R.id.vp_container);
        factory = new PagerManager();
        for(int i=0;i<titles.length;i++){
            Bundle bundle = new Bundle();
            // The index doubles as the order type, so the order of the title array decides which
            // type each tab shows.
            bundle.putInt("type", i);
            Fragment fragment = new OrderCenterFragment();
            fragment.setArguments(bundle);
            factory.addFragment(fragment,titles[i]);
        }

        // Clears any tabs the layout already declares before new ones are added.
        if(tabLayout.getTabCount() > 0){
            tabLayout.removeAllTabs();
        }
        CustomFragmentPagerAdapter modelPagerAdapter = new CustomFragmentPagerAdapter(getSupportFragmentManager(),factory );
        mViewPager.setAdapter(modelPagerAdapter);
        // setupWithViewPager below rebuilds the tab strip from the pager adapter, replacing the
        // tabs added in this loop.
        for(int i=0;i<titles.length;i++){
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(titles[i]);
            tabLayout.addTab(tab);
        }
        tabLayout.setupWithViewPager(mViewPager);
        currTab = getIntent().getIntExtra(CURRTAB, 0);
        // ViewPager clamps an out-of-range index to a valid page.
        mViewPager.setCurrentItem(currTab);
    }

    public void onEventMainThread(OrderCenterActivityController event) {
        super.commonEvent(event);

    }


}
