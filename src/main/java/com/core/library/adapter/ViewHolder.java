/*
 * A list-row holder created once per inflated row and stored in that row's tag, so a recycled row
 * gives back its holder. Lookups of child views are cached by id after the first search.
 */
package com.core.library.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * CommonAdapter的通用ViewHolder：保存在item根view的tag里，缓存已查找过的子view
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this holder on a recycled view.
        mConvertView.setTag(this);
    }

    /**
     * convertView为空时新建，否则取出复用的ViewHolder
     */
    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // Assumes convertView was built by this class for the same layout. A view with no tag
        // returns null here.
        return (ViewHolder) convertView.getTag();
    }

    View getConvertView() {
        return mConvertView;
    }

    /**
     * 按id取子view，首次查找后缓存
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(@IdRes int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // A missing id stores null, and since get then returns null again, the next call
            // searches again.
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast, so asking for the wrong view type fails with ClassCastException where
        // the result is assigned.
        return (V) view;
    }
}
