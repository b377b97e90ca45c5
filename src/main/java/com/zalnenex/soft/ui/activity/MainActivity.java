/*
 * Drives the home screen where the user switches between working and resting and edits a per-day
 * service pattern in a pop-up. initView builds the views and presenters, then loadData sends the
 * settings, index and user requests, whose replies come back through onEventMainThread by event
 * code. The index reply fills the order list and header, and refreHeaderData may switch work mode
 * from the server's work status. The start button's integer tag picks its action: 1 starts work, 2
 * saves pop-up edits, 3 goes to rest. Each day button in the pop-up keeps its state in a
 * SparseArray tag that the time picker writes, haveChange reads and saveUpdates turns into a
 * Base64 JSON upload.
 */
package com.zalnenex.soft.ui.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.zalnenex.soft.R;
import com.zalnenex.soft.adapter.MainOrderAdapter;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.GrabIndex;
import com.zalnenex.soft.bean.Msg;
import com.zalnenex.soft.bean.OrderEntity;
import com.zalnenex.soft.bean.SettingList;
import com.zalnenex.soft.bean.User;
import com.zalnenex.soft.controller.MainActivityController;
import com.zalnenex.soft.presenter.GrabIndexPresenter;
import com.zalnenex.soft.presenter.ServerConfigPresenter;
import com.zalnenex.soft.presenter.SettingListPresenter;
import com.zalnenex.soft.presenter.UserPresenter;
import com.zalnenex.soft.ui.fragment.MainActivityDialog;
import com.zalnenex.soft.ui.fragment.MainActivityTimeDialog;
import com.zalnenex.soft.ui.view.CustomOrderView;
import com.zalnenex.soft.ui.view.DropDownListView;
import com.zalnenex.soft.utils.AppCompatUtils;
import com.zalnenex.soft.utils.CommonUtils;
import com.zalnenex.soft.utils.Constants;
import com.zalnenex.soft.utils.ToastUtils;
import com.core.library.ui.widget.listview.WaterDropExpendListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class MainActivity extends BaseActivity {
    /**
     * Intent extra key; when true, the first index reply shows a MainActivityDialog holding the
     * intent's "data" Msg.
     */
    public static final String GETORDER       = "get_order";
    /**
     * Intent extra key; when true, the first index reply calls startWork, the same as a server
     * work status of 1.
     */
    public static final String STARTWORK      = "start_work";

    /**
     * Date printed in the header's time field; replaced by each successful index reply's system
     * time.
     */
    private Date        nowDate   = new Date();
    private WaterDropExpendListView zrcListView;
    private MainOrderAdapter mainOrderAdapter;
    private GrabIndexPresenter  grabIndexPresenter;
    private SettingListPresenter settingListPresenter;
    private PopupWindow mPopupWindow;
    private TextView footerView;
    private int count = 15;
    /**
     * True while footerView is attached to the list; sleepWork and the index reply add the footer
     * only when this is false, and startWork removes it and clears the flag, so it is never added
     * twice.
     */
    private boolean addFooterView = false;
    private boolean work = false;
    /**
     * Clock passed to the order adapter: set from each index reply's systime and moved on one
     * minute by every code 3 event.
     */
    private Date        mNowDate            = new Date();
    private CheckBox cb_pattern;
    private TextView tv_start_work;
    private TextView tv_emptyview;
    private TextView mTv_complete_order;
    private LinearLayout ll_bottom_parent;
    private View startWorkView;
    private View popView;
    private CustomOrderView mCustomView;

    public TextView     mTv_car_model;
    public TextView     mTv_car_num;
    public TextView     mTv_apply_change;
    public RadioButton  mRb_time1;
    public RadioButton  mRb_time2;
    public RadioButton  mRb_time3;
    public RadioButton  mRb_time4;
    public RadioButton  mRb_time5;
    public TextView     mEt_am;

    public RadioButton  mRb_have_car;
    public RadioButton  mRb_no_car;
    public RadioGroup   mRg_car_parent;
    public RadioGroup   mRg_time;

    private TextView mTv_service_time;
    private TextView mTv_time;
    private TextView mTv_service_type;
    private TextView mTv_car_info;
    private TextView mTv_base_price;
    private TextView mTv_provide_car_price;
    private TextView mTv_emptyview;

    /**
     * True until the first onStart, so that start skips the reload that onCreate's loadData has
     * already asked for.
     */
    private boolean first = true;

    private UserPresenter     mUserPresenter;

    /** 如果是跳转进来的 需要显示一条就消息提示的Dialog*/
    private boolean mStartWork = false;
    /**
     * Copied from the GETORDER extra in loadData and cleared by refreHeaderData once the dialog is
     * shown.
     */
    private boolean mShowDialog = false;
    /** 是否允许弹出消息Dialog*/
    private boolean isDialog = false;
    /**
     * True while in work mode; startWork checks it so a second start only clears the list again
     * and does not re-send the start to the server.
     */
    private boolean nowWorkStatus = false;
    /** Set by onStart's index load: only its reply takes a working home to rest. */
    private boolean mFollowRest = false;
    private View    mHeaderView;

    /** 设置列表数据*/
    private BeanWrapper<SettingList> mSettingList;
    /**
     * Clone of the last index data; startWork empties the adapter, so sleepWork puts this copy
     * back to restore the order list.
     */
    private GrabIndex tmpGrabIndex;
    private View actionBarView;
    private ImageView iv_user;
    private ImageView iv_setting;
    private DropDownListView listView;
    private ServerConfigPresenter serverConfigPresenter;

    private TimePicker timePicker;
    /**
     * Step of the two-part hour picker: 0 while picking the start hour, 1 after a valid start
     * while picking the end hour, 2 after a cancel, so the dismiss that follows the cancel only
     * resets it to 0.
     */
    private int time_set = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBarView = getLayoutInflater().inflate(R.layout.title_actionbar, null);
        actionBar.setTitle(R.string.app_name);
        actionBar.setDisplayUseLogoEnabled(true);
        toolbar.setNavigationIcon(R.mipmap.person_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, UserCenterActivity.class));
            }
        });
        // initView must come before loadData, which uses the presenters that initView creates.
        initView();
        // The loading bar is dismissed when the index reply (event code 2) arrives, whether or not
        // it succeeded.
        showLoaddingBar();
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_men, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.i_setting:
                // Scales the new screen up from a zero-sized rectangle at offset 100,100 inside
                // the toolbar.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(toolbar, 100, 100, 0, 0);
                ActivityCompat.startActivity(this, new Intent(this, MoreActivity.class), options.toBundle());
                break;
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While isDialog is true, code 8 events may open a message dialog; onStop sets it back to
        // false.
        isDialog = true;
        //刷新数据
        if (first) {
            first = false;
        } else {
            // On a return to the screen, restart the order view and reload the index. mFollowRest
            // lets only this reply move a working home back to rest.
            mCustomView.start();
            mFollowRest = true;
            grabIndexPresenter.getIndexData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the order view and the presenter's timer while the screen is hidden; onStart
        // restarts them through a new index load.
        mCustomView.stop();
        grabIndexPresenter.stopTime();
        isDialog = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 加载首页数据
     */
    private void loadData() {
        // Both flags are read from the launching intent on every call, so code 4 events, which
        // call loadData again, read them again.
        mShowDialog = getIntent().getBooleanExtra(GETORDER, false);
        mStartWork = getIntent().getBooleanExtra(STARTWORK, false);
        settingListPresenter.getSettingList();
        grabIndexPresenter.getIndexData();

        // The controller is built with 5, matching the case 5 branch of onEventMainThread that
        // stores the User.
        mUserPresenter.getUserInfo(new MainActivityController(5));
    }

    private void initView() {
        serverConfigPresenter = new ServerConfigPresenter(this);
        serverConfigPresenter.getQiniu();
        iv_user = (ImageView) actionBarView.findViewById(R.id.iv_user);
        iv_setting = (ImageView) actionBarView.findViewById(R.id.iv_setting);

        mUserPresenter = new UserPresenter(this);
        grabIndexPresenter = new GrabIndexPresenter(getApplicationContext());
        settingListPresenter = new SettingListPresenter(getApplicationContext());
        // Work-mode header: startWork adds it to the list and sleepWork removes it.
        startWorkView = getLayoutInflater().inflate(R.layout.item_main_headerview_layout, null);
        footerView = (TextView) getLayoutInflater().inflate(R.layout.item_main_bottom_layout, null);

        mCustomView = (CustomOrderView) startWorkView.findViewById(R.id.cov_orderview);
        zrcListView = (WaterDropExpendListView) findViewById(R.id.content_listview);
        mHeaderView = getLayoutInflater().inflate(R.layout.activity_main_title_layout, null);
        mTv_complete_order = (TextView) mHeaderView.findViewById(R.id.tv_complete_order);
        tv_emptyview = (TextView) mHeaderView.findViewById(R.id.tv_emptyview);
        tv_start_work = (TextView) findViewById(R.id.tv_start_work);
        // Tag 1 means the start button will start work.
        tv_start_work.setTag(1);
        cb_pattern = (CheckBox) findViewById(R.id.cb_pattern);
        ll_bottom_parent = (LinearLayout) findViewById(R.id.ll_bottom_parent);
        // Passing false makes the summary header unselectable; its text views are cached in
        // bindHeaderViews.
        zrcListView.addHeaderView(mHeaderView, null, false);
        addOnClick(tv_start_work);
        addOnClick(cb_pattern);
        addOnClick(ll_bottom_parent);

        addOnClick(iv_user);
        addOnClick(iv_setting);

        mainOrderAdapter = new MainOrderAdapter(this);
        zrcListView.addFooterView(footerView, null, false);
        // The footer starts detached; only sleepWork and the index reply attach it, guarded by
        // addFooterView.
        zrcListView.removeFooterView(footerView);
        zrcListView.setAdapter(mainOrderAdapter);
        zrcListView.setDivider(null);
        // Every data change re-decides the empty-view visibility from the group count, which
        // overrides what startWork and sleepWork set whenever the adapter is notified.
        mainOrderAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (mainOrderAdapter.getGroupCount() <= 0) {
                    tv_emptyview.setVisibility(View.VISIBLE);
                } else {
                    tv_emptyview.setVisibility(View.GONE);
                }
            }
        });
        //显示的时候是全部展开
        zrcListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group clicks, so groups stay expanded; each data refresh
                // expands all groups again.
                return true;
            }
        });
        for (int i = 0; i < mainOrderAdapter.getGroupCount(); i++) {
            zrcListView.expandGroup(i);
        }
        // Pull-up loading is off; only pull-to-refresh reloads the index, and the reply calls
        // stopRefresh.
        zrcListView.setPullLoadEnable(false);
        zrcListView.setGroupIndicator(null);
        zrcListView.setWaterDropListViewListener(new WaterDropExpendListView.IWaterDropListViewListener() {
            @Override
            public void onRefresh() {
                grabIndexPresenter.getIndexData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        zrcListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                OrderEntity orderEntity = mainOrderAdapter.getChild(groupPosition, childPosition);
                Intent i = new Intent(MainActivity.this, OrderDetailActivity.class);
                // The cast requires OrderEntity to be Parcelable; the detail screen reads it from
                // the "data" extra.
                i.putExtra("data", (Parcelable) orderEntity);
                startActivity(i);
                return false;
            }
        });
        bindHeaderViews();
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent order_intent = new Intent(MainActivity.this, OrderCenterActivity.class);
                // Opens the order center on tab 1.
                order_intent.putExtra("currtab", 1);
                startActivity(order_intent);
            }

        });
    }

    private void bindHeaderViews() {
        mTv_time = (TextView) mHeaderView.findViewById(R.id.tv_time);
        mTv_service_type = (TextView) mHeaderView.findViewById(R.id.tv_service_type);
        mTv_car_info = (TextView) mHeaderView.findViewById(R.id.tv_car_info);
        mTv_base_price = (TextView) mHeaderView.findViewById(R.id.tv_base_price);
        mTv_provide_car_price = (TextView) mHeaderView.findViewById(R.id.tv_provide_car_price);
        mTv_emptyview = (TextView) mHeaderView.findViewById(R.id.tv_emptyview);
        mTv_service_time = (TextView) mHeaderView.findViewById(R.id.tv_service_time);
    }

    /**
     * Fills the summary header from one index reply and then applies the work-mode and dialog
     * requests that were pending.
     */
    private void refreHeaderData(GrabIndex grabIndex) {
        String mod_desc = "";
        if (grabIndex.order_receiving_type == 1) {
            mod_desc = getString(R.string.cf_wait_model);
        } else {
            mod_desc = getString(R.string.cf_real_model);
        }
        String service_type = "";
        // Service type 1 means without a car and anything else means with a car, the same coding
        // the pop-up and saveUpdates use.
        if (grabIndex.service_type == 1) {
            service_type = getString(R.string.cf_nocar);
        } else {
            service_type = getString(R.string.cf_havecar);
        }
        String car_info = grabIndex.car_info;
        // An empty or null car info is shown as the placeholder string.
        if (StringUtils.isEmpty(grabIndex.car_info)) {
            car_info = getString(R.string.cf_none);
        }

        String time = "";
        if (StringUtils.isNotEmpty(grabIndex.stime + "") && StringUtils.isNotEmpty(grabIndex.etime + "")) {
            // Hours are padded to two digits: stime 9 gives "09:00" because 9 > 9 is false, and
            // etime 18 gives "18:00", so the field reads "09:00-18:00".
            String s_time_str = grabIndex.stime > 9 ? grabIndex.stime + ":00" : "0" + grabIndex.stime + ":00";
            String e_time_str = grabIndex.etime > 9 ? grabIndex.etime + ":00" : "0" + grabIndex.etime + ":00";
            time = time + s_time_str + "-" + e_time_str;
        }

        mTv_service_time.setText(time);
        mTv_service_type.setText(service_type);
        mTv_car_info.setText(car_info);
        // basic_price is turned into a String before formatting, while with_car_price is passed as
        // it is.
        mTv_base_price.setText(getString(R.string.cf_charge, grabIndex.basic_price + ""));
        mTv_provide_car_price.setText(getString(R.string.cf_charge, grabIndex.with_car_price));
        mTv_time.setText(Constants.ZH_MM_DD_Z.format(nowDate));
        // A server work status of 1 switches to work mode the same way as the STARTWORK extra;
        // 0 in the reply to onStart's load while working (rest was set elsewhere, e.g. in the
        // user center) switches to rest. Other loads may have been asked before a start tap.
        if (grabIndex.work_status == 1) {
            mStartWork = true;
        } else if (nowWorkStatus && !mStartWork && mFollowRest) {
            sleepWork();
        }
        mFollowRest = false;
        // mStartWork is consumed here, so a later reply with work status 0 does not start work
        // again.
        if (mStartWork) {
            startWork();
            mStartWork = false;
        }
        // The flag is cleared before the dialog is built, so each GETORDER request shows at most
        // one dialog per load.
        if (mShowDialog) {
            mShowDialog = false;
            Msg msg = getIntent().getParcelableExtra("data");
            MainActivityDialog dialog = new MainActivityDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", msg);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "");
        }
    }

    void startWork() {
        // From rest: tell the server status 1, empty the list, show the work header instead of the
        // footer, hide the empty and completed labels, start the order view and turn the button
        // into rest (tag 3). Clearing mFollowRest stops a reply to an earlier load from sending
        // the user straight back to rest.
        if (!nowWorkStatus) {
            nowWorkStatus = true;
            mFollowRest = false;
            grabIndexPresenter.startWork(1);
            mainOrderAdapter.refreshData(null);
            zrcListView.addHeaderView(startWorkView, null, false);
            zrcListView.removeFooterView(footerView);
            addFooterView = false;
            tv_emptyview.setVisibility(View.GONE);
            mTv_complete_order.setVisibility(View.GONE);
            mCustomView.start();
            tv_start_work.setText(R.string.cf_sleep);
            work = true;
            tv_start_work.setTag(3);

        } else {
            // Already working: no server call, the list is only emptied again.
            mainOrderAdapter.refreshData(null);
            tv_emptyview.setVisibility(View.GONE);
        }
    }

    void sleepWork() {
        // Tells the server status 0 and refills the list from tmpGrabIndex, which is null when no
        // index reply has arrived yet.
        nowWorkStatus = false;
        grabIndexPresenter.startWork(0);
        mainOrderAdapter.refreshData(tmpGrabIndex);
        for (int i = 0; i < mainOrderAdapter.getGroupCount(); i++) {
            zrcListView.expandGroup(i);
        }
        zrcListView.removeHeaderView(startWorkView);
        // The footer is attached at most once while addFooterView is true.
        if (!addFooterView) {
            zrcListView.addFooterView(footerView, null, false);
            addFooterView = true;
        }
        // The empty label is made visible here, but notifyDataSetChanged below runs the data
        // observer, which hides it again when there are groups.
        tv_emptyview.setVisibility(View.VISIBLE);
        mTv_complete_order.setVisibility(View.VISIBLE);
        mCustomView.stop();
        tv_start_work.setText(R.string.cf_start_work);
        work = false;
        // Tag 1 makes the next tap start work again.
        tv_start_work.setTag(1);
        mainOrderAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cb_pattern:
                // The second element of CommonUtils.getHeightWidth is used as the screen height to
                // size the pop-up.
                int height = CommonUtils.getHeightWidth(getApplicationContext())[1];
                // While the pop-up is open, tag 2 makes the start button save the edits; the
                // dismiss listener puts back tag 1 or 3.
                tv_start_work.setTag(2);
                tv_start_work.setText(R.string.cf_save_update);
                cb_pattern.setButtonDrawable(R.mipmap.pattern_two);
                // The pop-up content is inflated and wired only once, on the first tap.
                if (popView == null) {
                    popView = getLayoutInflater().inflate(R.layout.activity_main_pop_pattern_layout,null);
                    initPopView();
                }
                // A tap while the pop-up is showing closes it, which runs the dismiss listener.
                if (null != mPopupWindow && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    // The controls are refilled from mSettingList every time the pop-up opens,
                    // which also clears the per-day change flags.
                    renderPopData();
                    // Full width; the height is the screen height minus 70dp, and
                    // the window is shown below the bottom bar.
                    mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, height - dip2px(70));
                    mPopupWindow.setOutsideTouchable(true);
                    // Semi-transparent dark background; focusable and outside-touchable, so a
                    // touch outside closes the pop-up.
                    mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
                    mPopupWindow.setFocusable(true);
                    mPopupWindow.setTouchable(true);
                    mPopupWindow.update();

                    mPopupWindow.setContentView(popView);

                    mPopupWindow.showAsDropDown(ll_bottom_parent);
                    // On dismiss with unsaved changes the user is asked: the positive choice
                    // saves, the negative one reloads the settings data, which the picks changed,
                    // and refills the pop-up.
                    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (MainActivity.this.haveChange()) {
                                CommonUtils.AlertDialog(MainActivity.this, getString(R.string.cf_main_tip), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        saveUpdates();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        settingListPresenter.getSettingList();
                                        MainActivity.this.renderPopData();
                                    }
                                },first);

                            }
                            // Restores the start button's label and tag to match the current work
                            // mode.
                            if (nowWorkStatus) {
                                tv_start_work.setText(R.string.cf_sleep);
                                tv_start_work.setTag(3);
                            } else {
                                tv_start_work.setTag(1);
                                tv_start_work.setText(R.string.cf_start_work);
                            }
                            // Puts back the pattern icon that the opening tap replaced.
                            cb_pattern.setButtonDrawable(R.mipmap.pattern_one);


                        }
                    });
                }
                break;
            case R.id.tv_start_work:
                // The tag is an Integer set with setTag, so it unboxes to 1, 2 or 3.
                int status = (int) tv_start_work.getTag();
                if (status == 1) {
                    startWork();
                } else if (status == 2) {
                    saveUpdates();
                    // renderPopData runs before dismiss, so the day flags are cleared and the
                    // radio buttons are reset from the stored settings, and the dismiss listener
                    // normally finds no change and does not ask again.
                    renderPopData();
                    mPopupWindow.dismiss();
                } else if (status == 3) {
                    sleepWork();
                }
                break;
            case R.id.iv_user:
                startActivity(new Intent(this, UserCenterActivity.class));
                break;
            case R.id.iv_setting:
                startActivity(new Intent(this, MoreActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 渲染时段前面RadioButton的数据 是否已经设定过时间
     *
     * @param serviceEntity 传入的ServiceEntity实体
     * @param now_rb        贮存ServiceEntity的RadioButton容器
     */
    private void renderPopDate(SettingList.ServiceEntity serviceEntity, RadioButton now_rb) {
        // A day with has_set 0 shows the HTML resource text around its date; a day that was set
        // shows week and date on two lines.
        if (serviceEntity.has_set == 0) {
            String unsetHtml = getString(R.string.cf_main_service_time, serviceEntity.date_format);
            Spanned ss = Html.fromHtml(unsetHtml);
            now_rb.setText(ss);

        } else {
            now_rb.setText(serviceEntity.week + "\n" + serviceEntity.date_format);
        }
        /**
         * 将数据设置进去
         */
        SparseArray<Object> tag = (SparseArray<Object>) now_rb.getTag();
        tag.put(2, serviceEntity);
        tag.put(1, serviceEntity.etime);
        tag.put(0, serviceEntity.stime);
    }

    /**
     * 判断PopWindow是否有改变
     *
     * @return true为有改变
     */
    private boolean haveChange() {
        //首先获取设置列表的数据
        SettingList settingList = mSettingList == null ? null : mSettingList.data;
        boolean isChange = false;
        // With no settings loaded there is nothing to compare against, so the pop-up counts as
        // unchanged.
        if (settingList == null) {
            isChange = false;
        } else if (mRb_no_car.isChecked() && settingList.service_type != 1) {
            isChange = true;
        } else if (mRb_have_car.isChecked() && settingList.service_type == 1) {
            isChange = true;
        } else {
            SparseArray<Object> tag;
            tag = (SparseArray<Object>) mRb_time1.getTag();
            // get(3, -1) returns -1 for a day whose flag was never written, so only a flag of 1
            // counts; the first day found with a flag ends the check.
            if ((int) tag.get(3, -1) > 0) {
                isChange = true;
            } else {
                tag = (SparseArray<Object>) mRb_time2.getTag();
                if ((int) tag.get(3, -1) > 0) {
                    isChange = true;
                } else {
                    tag = (SparseArray<Object>) mRb_time3.getTag();
                    if ((int) tag.get(3, -1) > 0) {
                        isChange = true;
                    } else {
                        tag = (SparseArray<Object>) mRb_time4.getTag();
                        if ((int) tag.get(3, -1) > 0) {
                            isChange = true;
                        } else {
                            tag = (SparseArray<Object>) mRb_time5.getTag();
                            if ((int) tag.get(3, -1) > 0) {
                                isChange = true;
                            }
                        }
                    }
                }
            }

        }
        return isChange;
    }

    /**
     * 设置PopWind的值
     * 根据网络请求获得的数据来设置界面上的控件值
     */
    private void renderPopData() {
        // mSettingList is only set by a successful event code 1; before that nothing is filled.
        SettingList settingList = mSettingList == null ? null : mSettingList.data;
        if (settingList != null) {
            // apply_modify is kept as the label's tag; a click on the label dials it as a phone
            // number when it is a non-empty String.
            mTv_apply_change.setTag(settingList.apply_modify);
            if (settingList.service_type == 1) {
                //把带车或者不带车的RadioButton选中
                mRb_no_car.setChecked(true);
            } else {
                mRb_have_car.setChecked(true);
            }
            // Without a service list, the car model and plate number are left unfilled as well.
            if (settingList.service == null) {
                return;
            }
            // Refilled from the data, no day counts as changed (key 3) any more.
            for (RadioButton rb : new RadioButton[]{mRb_time1, mRb_time2, mRb_time3, mRb_time4, mRb_time5}) {
                ((SparseArray<Object>) rb.getTag()).put(3, 0);
            }
            int i = 0;
            /**
             * 循环service数组 把每一天的数据渲染到popWindow上面
             */
            for (SettingList.ServiceEntity serviceEntity : settingList.service) {
                switch (i) {
                    case 0:
                        renderPopDate(serviceEntity, mRb_time1);
                        // Only the first day can pre-fill the hour field and check its button, and
                        // only when it was already set.
                        if (serviceEntity.has_set == 1) {
                            mEt_am.setText(serviceEntity.stime + ":00" + "-" + serviceEntity.etime + ":00");
                            mRb_time1.setChecked(true);
                        }
                        break;
                    case 1:
                        renderPopDate(serviceEntity, mRb_time2);
                        break;
                    case 2:
                        renderPopDate(serviceEntity, mRb_time3);
                        break;
                    case 3:
                        renderPopDate(serviceEntity, mRb_time4);
                        break;
                    case 4:
                        renderPopDate(serviceEntity, mRb_time5);
                        break;
                    default:
                        break;
                }
                i++;
            }
            mTv_car_model.setText(getString(R.string.cf_car_model, CommonUtils.getNotNullString(settingList.car_type)));
            mTv_car_num.setText(getString(R.string.cf_car_number, CommonUtils.getNotNullString(settingList.plate_number)));
            mEt_am = (TextView) popView.findViewById(R.id.et_am);
        }

    }

    /**
     * 保存PopWindow中的修改
     */
    private void saveUpdates() {
        // The receiving type is always sent as 1; only the car choice and the changed days vary.
        int order_receiving_type = 1;
        int service_type = 1;
        // With car gives 2, without car gives 1, and no checked button also sends 1.
        switch (mRg_car_parent.getCheckedRadioButtonId()) {
            case R.id.rb_have_car:
                service_type = 2;
                break;
            case R.id.rb_no_car:
                service_type = 1;
                break;
            default:
                break;
        }
        ArrayList<SettingList.ServiceEntity> putData = new ArrayList<SettingList.ServiceEntity>();
        SparseArray<Object> tag;
        // Each day whose flag (key 3) is above 0 becomes a new ServiceEntity with section 2, its
        // hours from keys 0 and 1 and its date from the entity in key 2. For example, day two
        // changed to 10-18 adds {section 2, stime 10, etime 18, date of day two}; unchanged days
        // are not sent.
        tag = (SparseArray<Object>) mRb_time1.getTag();
        if ((int) tag.get(3, -1) > 0) {
            SettingList.ServiceEntity serviceEntity = new SettingList.ServiceEntity();
            serviceEntity.section = 2;
            serviceEntity.stime = (int) tag.get(0);
            serviceEntity.etime = (int) tag.get(1);
            serviceEntity.date = ((SettingList.ServiceEntity) tag.get(2)).date;
            putData.add(serviceEntity);
        }
        tag = (SparseArray<Object>) mRb_time2.getTag();
        if ((int) tag.get(3, -1) > 0) {
            SettingList.ServiceEntity serviceEntity = new SettingList.ServiceEntity();
            serviceEntity.section = 2;
            serviceEntity.stime = (int) tag.get(0);
            serviceEntity.etime = (int) tag.get(1);
            serviceEntity.date = ((SettingList.ServiceEntity) tag.get(2)).date;
            putData.add(serviceEntity);
        }
        tag = (SparseArray<Object>) mRb_time3.getTag();
        if ((int) tag.get(3, -1) > 0) {
            SettingList.ServiceEntity serviceEntity = new SettingList.ServiceEntity();
            serviceEntity.section = 2;
            serviceEntity.stime = (int) tag.get(0);
            serviceEntity.etime = (int) tag.get(1);
            serviceEntity.date = ((SettingList.ServiceEntity) tag.get(2)).date;
            putData.add(serviceEntity);
        }
        tag = (SparseArray<Object>) mRb_time4.getTag();
        if ((int) tag.get(3, -1) > 0) {
            SettingList.ServiceEntity serviceEntity = new SettingList.ServiceEntity();
            serviceEntity.section = 2;
            serviceEntity.stime = (int) tag.get(0);
            serviceEntity.etime = (int) tag.get(1);
            serviceEntity.date = ((SettingList.ServiceEntity) tag.get(2)).date;
            putData.add(serviceEntity);
        }
        tag = (SparseArray<Object>) mRb_time5.getTag();
        if ((int) tag.get(3, -1) > 0) {
            SettingList.ServiceEntity serviceEntity = new SettingList.ServiceEntity();
            serviceEntity.section = 2;
            serviceEntity.stime = (int) tag.get(0);
            serviceEntity.etime = (int) tag.get(1);
            serviceEntity.date = ((SettingList.ServiceEntity) tag.get(2)).date;
            putData.add(serviceEntity);
        }
        // fastjson serializes the list; its bytes in the platform default charset are
        // Base64-encoded with DEFAULT flags, which break lines in the output.
        String json = JSONObject.toJSONString(putData);
        settingListPresenter.updateSettingList(order_receiving_type, service_type, Base64.encodeToString(json.getBytes(),Base64.DEFAULT));
    }

    private void initPopView() {
        mRg_car_parent = (RadioGroup) popView.findViewById(R.id.rg_car_parent);
        mRb_have_car = (RadioButton) popView.findViewById(R.id.rb_have_car);
        mRb_no_car = (RadioButton) popView.findViewById(R.id.rb_no_car);
        mTv_car_model = (TextView) popView.findViewById(R.id.tv_car_model);
        mTv_car_num = (TextView) popView.findViewById(R.id.tv_car_num);
        mTv_apply_change = (TextView) popView.findViewById(R.id.tv_apply_change);

        mRb_time1 = (RadioButton) popView.findViewById(R.id.rb_time1);
        mRb_time2 = (RadioButton) popView.findViewById(R.id.rb_time2);
        mRb_time3 = (RadioButton) popView.findViewById(R.id.rb_time3);
        mRb_time4 = (RadioButton) popView.findViewById(R.id.rb_time4);
        mRb_time5 = (RadioButton) popView.findViewById(R.id.rb_time5);
        mRg_time = (RadioGroup) popView.findViewById(R.id.rg_time);
        /**
         * 设置默认选中
         */
        mRb_time1.setChecked(true);
        /**
         * 添加选择监听器 动态设置日期范围
         */
        CustomOnCheckListener customOnCheckListener = new CustomOnCheckListener();
        // One listener serves all five day buttons and finds the day from the button's own tag.
        mRb_time1.setOnCheckedChangeListener(customOnCheckListener);
        mRb_time2.setOnCheckedChangeListener(customOnCheckListener);
        mRb_time3.setOnCheckedChangeListener(customOnCheckListener);
        mRb_time4.setOnCheckedChangeListener(customOnCheckListener);
        mRb_time5.setOnCheckedChangeListener(customOnCheckListener);
        /**
         * 用它来存储自定义数据便于用来渲染ui
         * 0关联key为stime 1关联key为etime 2关联key为ServiceEntity
         * 3关联key为是否修改过时间 1为已修改
         */
        mRb_time1.setTag(new SparseArray<Object>());
        mRb_time2.setTag(new SparseArray<Object>());
        mRb_time3.setTag(new SparseArray<Object>());
        mRb_time4.setTag(new SparseArray<Object>());
        mRb_time5.setTag(new SparseArray<Object>());

        mEt_am = (TextView) popView.findViewById(R.id.et_am);

        final MainActivityTimeDialog mainActivityTimeDialog = new MainActivityTimeDialog();
        mEt_am.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at 9:00 in 24-hour mode; the same dialog is shown a second time to pick
                // the end hour.
                final TimePickerDialog timePickerDialog = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view,int hourOfDay, int minute) {
                        // Minutes are set back to 0, so only whole hours are used.
                        if (minute > 0) {
                            AppCompatUtils.setTimePickTime(view, hourOfDay, 0);
                        }
                        // The picker is kept so the dismiss listener can read the chosen time.
                        timePicker = view;
                    }
                }, 9, 0, true);

                // 先选开始时间 再自动弹出一次选结束时间
                timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // getTime(timePicker, false) is the value checked against 9..22 and stored
                        // as the hour.
                        String time = AppCompatUtils.getTime(timePicker,false) + ":" + AppCompatUtils.getTime(timePicker,true);
                        // Start step: an hour from 9 to 22 is stored as key 0, the step moves to 1
                        // and the dialog opens again for the end; an hour outside the range only
                        // shows a toast and leaves the step at 0.
                        if (time_set == 0) {
                            if (AppCompatUtils.getTime(timePicker,false) >= 9 && AppCompatUtils.getTime(timePicker,false) <= 22) {
                                time_set = 1;
                                mEt_am.setText(time);
                                updateSettingDate(0, AppCompatUtils.getTime(timePicker,false));
                                timePickerDialog.show();
                            } else {
                                ToastUtils.mustShow(getApplicationContext(), "只能选择9点到22点之间的时间");
                            }
                        } else if (time_set == 2) {
                            time_set = 0;
                        } else {
                            if (AppCompatUtils.getTime(timePicker,false) >= 9 && AppCompatUtils.getTime(timePicker,false) <= 22) {
                                // The end must be strictly later than the start: start 18 with end
                                // 18 is rejected, the start is reset to 0 and the field cleared,
                                // which leaves the day unflagged.
                                if (getStartTime() >= AppCompatUtils.getTime(timePicker,false)) {
                                    ToastUtils.mustShow(getApplicationContext(), "开始时间不能大于结束时间");
                                    updateSettingDate(0, 0);
                                    mEt_am.setText("");
                                    time_set = 0;
                                } else {
                                    // Storing the end hour flags the day as changed inside
                                    // updateSettingDate, because both hours are now above 0.
                                    updateSettingDate(1, AppCompatUtils.getTime(timePicker,false));
                                    time_set = 0;
                                    mEt_am.append("-" + time);
                                }
                            } else {
                                ToastUtils.mustShow(getApplicationContext(), "只能选择9点到22点之间的时间");
                                updateSettingDate(0, 0);
                                mEt_am.setText("");
                                time_set = 0;
                            }
                        }
                    }
                });

                timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling during the end step throws away the start hour that was
                        // already stored.
                        if (time_set == 1) {
                            mEt_am.setText("");
                            updateSettingDate(0, 0);
                        }
                        time_set = 2;
                    }
                });

                timePickerDialog.show();
            }
        });

        mTv_apply_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    String phone = (String) v.getTag();
                    if (!TextUtils.isEmpty(phone)) {
                        CommonUtils.callPhone(getApplicationContext(), phone);
                    }
                }
            }
        });
    }

    /**
     * Returns key 0 of the checked day button, which the start step of the picker has stored
     * before the end step asks for it.
     */
    private int getStartTime() {
        SparseArray<Object> tag = new SparseArray();
        switch (mRg_time.getCheckedRadioButtonId()) {
            case R.id.rb_time1:
                tag = (SparseArray<Object>) mRb_time1.getTag();
                break;
            case R.id.rb_time2:
                tag = (SparseArray<Object>) mRb_time2.getTag();
                break;
            case R.id.rb_time3:
                tag = (SparseArray<Object>) mRb_time3.getTag();
                break;
            case R.id.rb_time4:
                tag = (SparseArray<Object>) mRb_time4.getTag();
                break;
            case R.id.rb_time5:
                tag = (SparseArray<Object>) mRb_time5.getTag();
                break;
            default:
                break;
        }
        return (int) tag.get(0);
    }

    /**
     * pm 1 writes the end hour (key 1); any other value writes the start hour (key 0).
     */
    private void updateSettingDate(int pm, int value) {
        SparseArray<Object> tag = new SparseArray();
        switch (mRg_time.getCheckedRadioButtonId()) {
            case R.id.rb_time1:
                tag = (SparseArray<Object>) mRb_time1.getTag();
                break;
            case R.id.rb_time2:
                tag = (SparseArray<Object>) mRb_time2.getTag();
                break;
            case R.id.rb_time3:
                tag = (SparseArray<Object>) mRb_time3.getTag();
                break;
            case R.id.rb_time4:
                tag = (SparseArray<Object>) mRb_time4.getTag();
                break;
            case R.id.rb_time5:
                tag = (SparseArray<Object>) mRb_time5.getTag();
                break;
            default:
                break;
        }
        if (pm == 1) {
            tag.put(1, value);
        } else {
            tag.put(0, value);
        }
        // Both hours must be above 0 before the day is marked changed with key 3; a 0 from a reset
        // unmarks it.
        tag.put(3, 0);
        if ((int) tag.get(0, -1) > 0 && (int) tag.get(1, -1) > 0) {
            tag.put(3, 1);
            /**
             * 把最新设置的时间写回ServiceEntity
             */
            SettingList.ServiceEntity serviceEntity = (SettingList.ServiceEntity) tag.get(2);
            serviceEntity.has_set = 1;
            serviceEntity.stime = (int) tag.get(0, 0);
            serviceEntity.etime = (int) tag.get(1, 0);
            // The checked button's label is redrawn, and since has_set is now 1 it shows week and
            // date.
            switch (mRg_time.getCheckedRadioButtonId()) {
                case R.id.rb_time1:
                    renderPopDate(serviceEntity, mRb_time1);
                    break;
                case R.id.rb_time2:
                    renderPopDate(serviceEntity, mRb_time2);
                    break;
                case R.id.rb_time3:
                    renderPopDate(serviceEntity, mRb_time3);
                    break;
                case R.id.rb_time4:
                    renderPopDate(serviceEntity, mRb_time4);
                    break;
                case R.id.rb_time5:
                    renderPopDate(serviceEntity, mRb_time5);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 接收MainActivityController事件
     *
     * @param event 事件对象
     */
    public void onEventMainThread(MainActivityController event) {
        // The base class runs its common handling first, then the event code selects the branch.
        super.commonEvent(event);
        switch (event.code) {
            case 1:
                //从设置列表获取数据
                if (event.error_code == 0) {
                    // Only a successful reply replaces the settings; after an error the earlier
                    // settings stay.
                    mSettingList = (BeanWrapper<SettingList>) event.object;
                }
                break;
            case 2:
                if (event.error_code == 0) {
                    BeanWrapper<GrabIndex> beanWrapper = (BeanWrapper<GrabIndex>) event.object;
                    mNowDate = beanWrapper.systime;
                    // 保存一份拷贝 休息时用来恢复订单列表
                    if (beanWrapper.data != null) {
                        try {
                            // The clone keeps the orders for sleepWork after startWork has emptied
                            // the adapter; if cloning fails, the old copy stays.
                            tmpGrabIndex = (GrabIndex) beanWrapper.data.clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The adapter gets the server time before the data, then every group is
                    // expanded again.
                    mainOrderAdapter.refreshDate(mNowDate);
                    mainOrderAdapter.refreshData(beanWrapper.data);
                    for (int i = 0; i < mainOrderAdapter.getGroupCount(); i++) {
                        zrcListView.expandGroup(i);
                    }
                    nowDate = beanWrapper.getSystime();
                    // Ends the pull-to-refresh animation started by onRefresh.
                    zrcListView.stopRefresh();
                    // The footer shows order_num of each load; it is added at rest only while the
                    // list lacks it (addFooterView).
                    if (beanWrapper.data != null) {
                        footerView.setText(Html.fromHtml(getString(R.string.cf_last_order, beanWrapper.data.order_num + "")));
                    }
                    // At rest, the footer is added only when there is at least one order and it is
                    // not attached yet.
                    if (beanWrapper.data != null && beanWrapper.data.order != null && beanWrapper.data.order.size() > 0 && !addFooterView && !nowWorkStatus) {
                        zrcListView.addFooterView(footerView, null, false);
                        addFooterView = true;
                    }
                    if (beanWrapper.data != null) {
                        refreHeaderData(beanWrapper.data);
                    }
                }
                dismissLoaddingBar();
                // The timer is started only when the list has groups; onStop stops it.
                if (mainOrderAdapter != null && mainOrderAdapter.getGroupCount() > 0) {
                    grabIndexPresenter.startTime();
                }
                break;
            case 3:
                // Moves the clock on one minute, for example from 10:59 to 11:00, then redraws so
                // the adapter shows the new time.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(mNowDate);
                calendar.add(Calendar.MINUTE, 1);
                mNowDate = calendar.getTime();
                mainOrderAdapter.refreshDate(mNowDate);
                mainOrderAdapter.notifyDataSetChanged();
                break;
            case 4:
                // A full reload: settings, index and user info, with the intent extras read again.
                loadData();
                break;
            case 5:
                User user_info = (User) event.object;
                // A null user leaves the stored user info unchanged.
                if (user_info != null) {
                    Constants.updateUserInfo(this, user_info);
                }
                break;
            case 8:
                // isDialog is true between onStart and onStop.
                if (isDialog) {
                    Msg msg = (Msg) event.object;
                    MainActivityDialog dialog = new MainActivityDialog();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", msg);
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), "");
                }
                break;
            case 9:
                // Reloads only the index; mFollowRest is not set, so this reply can start work but
                // cannot switch to rest.
                grabIndexPresenter.getIndexData();
                break;
            default:
                break;
        }
    }

    /**
     * Runs when a day button changes state: it makes the hour field clickable only for days with
     * can_change 1 and shows the day's stored hours, or clears the field when neither hour is set
     * or the day has not been set.
     */
    private class CustomOnCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                SparseArray<Object> tag_str = (SparseArray<Object>) buttonView.getTag();
                SettingList.ServiceEntity serviceEntity = (SettingList.ServiceEntity) tag_str.get(2);
                // 能修改时才允许点击选择时间
                if (serviceEntity.can_change == 1) {
                    mEt_am.setClickable(true);
                } else {
                    mEt_am.setClickable(false);
                }
                // -1 means the hour was never stored for this day, and the field is cleared.
                int am = (int) tag_str.get(0, -1);
                int pm = (int) tag_str.get(1, -1);
                if (am == -1 || pm == -1) {
                    mEt_am.setText("");
                } else {
                    // Hours 9 and 18 show as "9:00-18:00", but only for days with has_set 1.
                    if (serviceEntity.has_set == 1) {
                        mEt_am.setText(am + ":00" + "-" + pm + ":00");
                    } else {
                        mEt_am.setText("");
                    }
                }

            }
        }


    }


}
