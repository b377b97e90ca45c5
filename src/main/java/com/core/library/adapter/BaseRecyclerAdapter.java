/*
 * A RecyclerView adapter base that owns the item list and sends row clicks to a single listener.
 * Subclasses build and fill holders through onBaseCreateViewHolder and onBaseBindViewHolder.
 * refreshData swaps the list and notifies, and getItemCount and getItem both read that same list.
 */
package com.core.library.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView通用适配器：持有数据列表，并把item点击转给ItemSelectListener
 */
public abstract class BaseRecyclerAdapter<T, VH extends BaseRecyclerAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context mContext;
    /**
     * refreshData copies into this list instead of keeping the caller's list, so later changes to
     * the caller's list are not seen.
     */
    protected List<T> mDatas = new ArrayList<>();
    private ItemSelectListener mItemSelectListener;

    public BaseRecyclerAdapter(Context context) {
        mContext = context;
    }

    public abstract VH onBaseCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBaseBindViewHolder(VH holder, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onBaseCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        // A new listener is attached on each bind. It reads getAdapterPosition when clicked, not
        // the bound position, so the position stays current after inserts or moves. It can be
        // NO_POSITION (-1) for a holder that is being removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks.
                if (mItemSelectListener != null) {
                    mItemSelectListener.onSelect(holder, holder.getAdapterPosition());
                }
            }
        });
        // The subclass binds after the click listener is attached, so it can replace that listener
        // with its own on itemView.
        onBaseBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    /**
     * 替换全部数据，null视为空列表
     */
    public void refreshData(List<T> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        mItemSelectListener = itemSelectListener;
    }

    public interface ItemSelectListener {
        void onSelect(RecyclerView.ViewHolder holder, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        protected View findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }
    }
}
