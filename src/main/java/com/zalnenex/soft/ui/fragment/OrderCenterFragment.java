/*
 * Shows one type of order, chosen by the "type" argument, as a pull-to-refresh list that pages
 * through the server with a next cursor. initViews wires the list, reads the stored location and
 * asks OrderPresenter for the first page. Replies come back as OrderCenterFragmentController
 * events: codes 0 and 1 carry load-more pages and codes 2 and 3 carry refreshed pages, for types 0
 * and 1 in turn. renderDate then replaces or appends them. The server's systime is kept in
 * mNowDate, advanced on each presenter minute tick and handed to the adapter.
 */
package com.zalnenex.soft.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.adapter.OrderAdapter;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.OrderEntity;
import com.zalnenex.soft.bean.PageBeanWrapper;
import com.zalnenex.soft.controller.OrderCenterFragmentController;
import com.zalnenex.soft.presenter.OrderPresenter;
import com.zalnenex.soft.ui.activity.OrderDetailActivity;
import com.zalnenex.soft.utils.Constants;
import com.core.library.ui.widget.listview.WaterDropListView;
import com.core.library.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *
* @ClassName： (OrderCenterFragment)
 * @Description： (Order list of one type, with pull-to-refresh and paging)
 */
public class OrderCenterFragment extends BaseFragment {
	/**
	 * Page size sent with every list request.
	 */
	private static final int count = Constants.PAGE_COUNT;
	/**
	 * Paging cursor from the last reply; an empty cursor asks for the first page.
	 */
	private String next = "";
	/**
	 * Set from the last reply; when true, load-more stops without sending a request.
	 */
	private boolean page_is_last = false;
	private Date mNowDate = new Date();

	private List<View> views = new ArrayList<>();

	private OrderAdapter mOrderAdapter;

	private WaterDropListView waterDropListView;
	private OrderPresenter orderPresenter;

	private int mType;

	private double lng,lat;

    private View mEmptyView;


	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return LayoutInflater.from(getContext()).inflate(R.layout.fragment_order_center_layout, null);
	}

	@Override
	protected void initViews() {
		// A missing argument defaults to type 1; only types 0 and 1 have matching result codes in
		// onEventMainThread.
		mType = getArguments().getInt("type", 1);

		mOrderAdapter = new OrderAdapter(getActivity(), R.layout.item_main_layout, mType);
		mEmptyView = findViewById(R.id.tv_emptyview);

		waterDropListView = (WaterDropListView) findViewById(R.id.content_listview);
        waterDropListView.setEmptyView(mEmptyView);
		waterDropListView.setPullLoadEnable(true);
		waterDropListView.setDivider(null);
        // Hidden at start so the empty text does not show before the first reply; the observer
        // below makes it visible once a change leaves the adapter empty.
        mEmptyView.setVisibility(View.GONE);

		waterDropListView.setAdapter(mOrderAdapter);
		waterDropListView.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
				if (mOrderAdapter.getCount() <= 0) {
					mEmptyView.setVisibility(View.VISIBLE);
				} else {
                    // Every notifyDataSetChanged while items exist, including the one in each
                    // minute tick, calls startTime again.
                    orderPresenter.startTime();
                }
            }
        });

		waterDropListView.setWaterDropListViewListener(new WaterDropListView.IWaterDropListViewListener() {
			@Override
			public void onRefresh() {
				// Clearing the cursor makes this request fetch the first page, and true is passed
				// as the refresh flag.
				next = "";
				orderPresenter.getOrderList(mType, lat,
						lng,
						count,
						next,
						true);
			}

			@Override
			public void onLoadMore() {
				// On the last page the footer is stopped at once, since no reply will come to stop
				// it.
				if (page_is_last){
					waterDropListView.stopLoadMore();
				} else {
					orderPresenter.getOrderList(mType, lat,
							lng,
							count,
							next,
							false);
				}
			}
		});

		waterDropListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one, so list position 1 reads adapter item 0.
				OrderEntity orderEntity = mOrderAdapter.getItem(position - 1);
				Intent intent = new Intent(getContext(), OrderDetailActivity.class);
				intent.putExtra("data", (Parcelable) orderEntity);
				startActivity(intent);
			}
		});

        // Stored coordinates are strings that default to "0", giving 0.0; a stored value that is
        // not a number makes parseDouble throw.
        SharedPreferences sp = getActivity().getSharedPreferences("system_prefrence", Context.MODE_PRIVATE);
        String lon = sp.getString("lon", "0");
        String latString = sp.getString("lat", "0");
		lng = Double.parseDouble(lon);
		lat = Double.parseDouble(latString);

		// The first request sends an empty cursor and the refresh flag, so its reply fills the
		// list from the start.
		orderPresenter = new OrderPresenter(getContext());
		orderPresenter.getOrderList(mType, lat,
				lng,
				count,
				next,
				true);
	}

	/**
	 * Each branch checks mType, so when several instances of this fragment get the same event,
	 * only the tab whose type matches the code renders it.
	 */
	public void onEventMainThread(OrderCenterFragmentController event) {
		super.commonEvent(event);
		switch (event.code) {

			case 0:
				if (mType == 0) {
					BeanWrapper<PageBeanWrapper<List<OrderEntity>>> result = (BeanWrapper<PageBeanWrapper<List<OrderEntity>>>) event.object;
					renderDate(false, result);
				}
				break;
			case 1:
				if (mType == 1) {
					BeanWrapper<PageBeanWrapper<List<OrderEntity>>> result = (BeanWrapper<PageBeanWrapper<List<OrderEntity>>>) event.object;
					renderDate(false, result);
				}
				break;
			case 2:
				if (mType == 0) {
					Logger.d(Thread.currentThread().getName() + "  on finish refresh：" + mType);
					BeanWrapper<PageBeanWrapper<List<OrderEntity>>> result = (BeanWrapper<PageBeanWrapper<List<OrderEntity>>>) event.object;
					renderDate(true, result);
				}
				break;
			case 3:
				if (mType == 1) {
					Logger.d(Thread.currentThread().getName() + "  finish refresh：" + mType);
					BeanWrapper<PageBeanWrapper<List<OrderEntity>>> result = (BeanWrapper<PageBeanWrapper<List<OrderEntity>>>) event.object;
					renderDate(true, result);
				}
				break;

			// Advances the clock kept from the server's systime by one minute, not by reading the
			// device clock, then redraws items against it. Each tab's presenter ticks for its own tab.
			case 5:
				if (event.object != orderPresenter) {
					break;
				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(mNowDate);
				calendar.add(Calendar.MINUTE, 1);
				mNowDate = calendar.getTime();
				mOrderAdapter.refreshDate(mNowDate);
				mOrderAdapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the minute ticks while the fragment is stopped; the observer starts them again on
		// the next data change that leaves items.
		orderPresenter.stopTime();

	}

	private void renderDate(boolean refresh, BeanWrapper<PageBeanWrapper<List<OrderEntity>>> result) {
		// Every reply resets the clock to the server's systime, so the minute ticks count on from
		// the server's time.
		mNowDate = result.systime;
        if (mNowDate == null) {
            mNowDate = new Date();
        }
		mOrderAdapter.refreshDate(mNowDate);
		// Loading indicators are stopped before the data is checked, so a reply without data still
		// ends the loading state.
		dismissLoaddingBar();
		if (refresh) {
			waterDropListView.stopRefresh();
		} else {
			waterDropListView.stopLoadMore();
		}

		PageBeanWrapper<List<OrderEntity>> orderEntityPageBeanWrapper = result.data;

		// A missing page or list leaves the items, cursor and last-page flag unchanged.
		if (orderEntityPageBeanWrapper != null && orderEntityPageBeanWrapper.datas != null) {
			page_is_last = orderEntityPageBeanWrapper.page_is_last;
			next = orderEntityPageBeanWrapper.next;
			// A refresh replaces the adapter's items; a load-more appends them.
			if (refresh) {
				mOrderAdapter.refreshData(orderEntityPageBeanWrapper.datas);
			} else {
				mOrderAdapter.addData(orderEntityPageBeanWrapper.datas);

			}
		}
	}
}
