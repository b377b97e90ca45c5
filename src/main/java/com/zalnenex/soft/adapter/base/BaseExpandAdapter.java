/*
 * Base for expandable-list adapters that keeps the context, an inflater built from it and the
 * shared image-loader instance, and gives subclasses a holder that finds child views under one row
 * root.
 */
package com.zalnenex.soft.adapter.base;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseExpandAdapter extends BaseExpandableListAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public BaseExpandAdapter(Context pContext) {
        mContext = pContext;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * An inner class, not a static one, so a holder can only be created through an adapter
     * instance.
     */
    public class ViewHolder {
        protected View rootView;

        public ViewHolder(View pRootView) {
            this.rootView = pRootView;
        }

        protected View findViewById(@IdRes int id) {
            return this.rootView.findViewById(id);
        }
    }
}
