/*
 * Lists asks of one kind, chosen by the "type" argument, in a pull-to-refresh list with paging and
 * an optional ask type filter. Refresh and load-more requests go through AskPresenter. Their
 * replies return as AskGrabFragmentController events whose code tells them apart, and each reply
 * stores the next page cursor and whether it was the last page. Choosing a type through refreData
 * restarts from the first page. Subclasses change where the list comes from by overriding
 * loadData.
 */
package com.zalnenex.soft.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.adapter.AskGrabAdapter;
import com.zalnenex.soft.bean.Ask;
import com.zalnenex.soft.bean.AskTypeEntity;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.PageBeanWrapper;
import com.zalnenex.soft.controller.AskGrabFragmentController;
import com.zalnenex.soft.controller.BaseController;
import com.zalnenex.soft.presenter.AskPresenter;
import com.zalnenex.soft.ui.activity.AskDetailActivity;
import com.zalnenex.soft.utils.Constants;
import com.zalnenex.soft.utils.SnackUtils;
import com.core.library.ui.widget.listview.WaterDropListView;

import java.util.List;

/**
 * 说明：抢
 */
public class AskGrabFragment extends BaseFragment {


    private int mType;//ask 类型
    private WaterDropListView waterDropListView;
    private AskGrabAdapter askGrabAdapter;
    private final int mCount = Constants.PAGE_COUNT;
    protected AskPresenter mAskPresenter;
    /**
     * Paging cursor sent with each request; "0" asks for the first page, and later values come
     * from each reply's next field.
     */
    private   String mPage="0";//翻页
    private AskTypeEntity tmpAskEntity;
    /**
     * Ask type filter sent with every request; it stays -1 until refreData picks a type.
     */
    private int askTypeId=-1;
    /**
     * Set from each reply; while true, load-more stops without sending a request.
     */
    private boolean page_is_last=false;
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_askgrab_layout, null);
    }

    @Override
    protected void initViews() {
        mType = getArguments().getInt("type", 0);
        waterDropListView = (WaterDropListView) findViewById(R.id.content_listview);
        askGrabAdapter = new AskGrabAdapter(getActivity(), R.layout.item_askgrab_layout);
        waterDropListView.setDivider(null);
        waterDropListView.setAdapter(askGrabAdapter);
        waterDropListView.setPullLoadEnable(true);
        waterDropListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AskDetailActivity.class);
                // List positions are offset by one from adapter indexes, so position 1 opens the
                // adapter's first item.
                intent.putExtra("data", askGrabAdapter.getItem(position-1));
                startActivity(intent);
            }
        });
        waterDropListView.setWaterDropListViewListener(new WaterDropListView.IWaterDropListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from the first page and replaces the list when the
                // reply arrives.
                mPage="0";
                loadData(mType, mCount, mPage,askTypeId,true);
            }

            @Override
            public void onLoadMore() {
                if(page_is_last){
                    waterDropListView.stopLoadMore();
                }else{
                    loadData(mType, mCount, mPage,askTypeId,false);
                }
            }
        });
        showLoaddingBar();
        mAskPresenter=new AskPresenter(getContext());
        // The initial load uses refresh=true and the -1 type filter.
        loadData(mType, mCount, mPage,askTypeId,true);
    }

    protected void loadData(int cat, int count, String next,int type, boolean refresh) {
        mAskPresenter.getAskList(cat, count, next,type,refresh);
    }

    public void onEventMainThread(AskGrabFragmentController event) {
        super.commonEvent(event);
        dismissLoaddingBar();
        // Refresh replies carry the list type as their code and load-more replies carry the type
        // plus 4; with mType 1, code 1 replaces the list and code 5 appends to it.
        if (event.code == mType) {//刷新
            dismissLoaddingBar();
            waterDropListView.stopRefresh();
            BeanWrapper<PageBeanWrapper<List<Ask>>> beanWrapper_refresh = (BeanWrapper<PageBeanWrapper<List<Ask>>>) event.object;
            if (beanWrapper_refresh.code == 0) {
                askGrabAdapter.refreshData(beanWrapper_refresh.data.datas);
                mPage=beanWrapper_refresh.data.next;
                page_is_last=beanWrapper_refresh.data.page_is_last;
            } else {
                // A non-zero reply code leaves the list, cursor and last-page flag unchanged and
                // only shows the message.
                SnackUtils.Show(waterDropListView, beanWrapper_refresh.getMsg());
            }
        } else if (event.code - 4 == mType) {//加载
            dismissLoaddingBar();
            waterDropListView.stopLoadMore();
            BeanWrapper<PageBeanWrapper<List<Ask>>> beanWrapper_add = (BeanWrapper<PageBeanWrapper<List<Ask>>>) event.object;
            if (beanWrapper_add.code == 0) {
                mPage=beanWrapper_add.data.next;
                page_is_last=beanWrapper_add.data.page_is_last;
                askGrabAdapter.addData(beanWrapper_add.data.datas);
            } else {
                SnackUtils.Show(waterDropListView, beanWrapper_add.getMsg());
            }
        } else if (event.code == BaseController.COMMONERRORCODE) {
            // A failed load lets the list be pulled or loaded again.
            waterDropListView.stopRefresh();
            waterDropListView.stopLoadMore();
        }
    }

    /**
     * Reloads from the first page only when the chosen type id differs from the last one, so
     * picking the same type again does nothing; the first call always loads.
     */
    public void refreData(AskTypeEntity askEntity){
         if(tmpAskEntity==null||tmpAskEntity.getType_id()!=askEntity.getType_id()){
             tmpAskEntity=askEntity;
             showLoaddingBar();
             mPage="0";
             askTypeId=askEntity.type_id;
             loadData(mType, mCount, mPage,askTypeId,true);
         }
    }
  /**
   * Returns the current type filter, or -1 if no type was chosen.
   */
  public int getAskTypeId(){
      return askTypeId;
  }
}
