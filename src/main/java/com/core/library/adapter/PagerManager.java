/*
 * Keeps fragments and titles in two parallel lists, filled together by addFragment, so index i in
 * one list matches index i in the other.
 */
package com.core.library.adapter;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager的页面列表：按添加顺序保存fragment及其标题
 */
public class PagerManager {
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    public String getTitle(int position) {
        return mTitles.get(position);
    }

    public int getCount() {
        // The count comes from the fragment list. Both lists keep the same length, because
        // addFragment is the only method that adds to them.
        return mFragments.size();
    }
}
