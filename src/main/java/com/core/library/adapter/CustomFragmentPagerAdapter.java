/*
 * Forwards a FragmentPagerAdapter's page, count and title queries to a PagerManager, so pages are
 * set up by adding them to the manager.
 */
package com.core.library.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 页面和标题都取自PagerManager的FragmentPagerAdapter
 */
public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {
    private final PagerManager mPagerManager;

    public CustomFragmentPagerAdapter(FragmentManager fm, PagerManager manager) {
        super(fm);
        mPagerManager = manager;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet;
        // after that it reuses the fragment it already added.
        return mPagerManager.getItem(position);
    }

    @Override
    public int getCount() {
        return mPagerManager.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPagerManager.getTitle(position);
    }
}
