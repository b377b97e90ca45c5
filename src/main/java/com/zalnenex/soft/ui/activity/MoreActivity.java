/*
 * Shows a three-column grid of eight feature tiles, each opening another screen when tapped, and
 * adds server-sent counts and running text to the tiles. Startup runs in a fixed order: a
 * background thread decodes the eight icons, the main-thread handler hands them to MoreAdapter and
 * builds the tile list in the same order, and only then asks MsgPresenter for counts. The answer
 * arrives as a MoreActivityController event, and renderMsg writes counts and banner texts onto
 * tiles by index, so it relies on the list already being in the adapter.
 */
package com.zalnenex.soft.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.zalnenex.soft.R;
import com.zalnenex.soft.adapter.MoreAdapter;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.MoreBean;
import com.zalnenex.soft.bean.Msg;
import com.zalnenex.soft.controller.MoreActivityController;
import com.zalnenex.soft.presenter.MsgPresenter;
import com.zalnenex.soft.utils.BitmapTool;
import com.core.library.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;

public class MoreActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private MoreAdapter moreAdapter;
    private MsgPresenter msgPresenter;
    /**
     * Latest server data. It stays null until the count request answers, and the guide tile needs
     * its guide_url.
     */
    private Msg msg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_layout);
        initViews();
        setActionBarTitle(R.string.cf_more);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        moreAdapter.destory();
    }

    /**
     *初始化控件
     */
    private void initViews() {
        // Dismissed only when the message-count event arrives, so it covers both icon decoding and
        // the request.
        showLoaddingBar();
        msgPresenter = new MsgPresenter(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this,3);
        mRecyclerView.setLayoutManager(layoutManager);
        moreAdapter = new MoreAdapter(this);
        mRecyclerView.setAdapter(moreAdapter);
        getData();
        moreAdapter.setItemSelectListener(new BaseRecyclerAdapter.ItemSelectListener() {
            @Override
            public void onSelect(RecyclerView.ViewHolder holder, int position) {
                // Positions are indexes into the list built by the handler: 1 is the ask tile, 2
                // my_level, 3 my_core, 4 my_msg, 5 order, 6 setting and 7 guide; position 0 has no
                // case.
                switch (position){
                    case 1:
                        // startX and startY are the tile's measured width and height. A tile
                        // measuring 240 by 200 pixels therefore animates from a zero-sized point
                        // at its bottom-right corner, (240, 200).
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation
                                (holder.itemView,holder.itemView.getMeasuredWidth(),holder.itemView.getMeasuredHeight(),
                                        0, 0);
                        ActivityCompat.startActivity(
                                MoreActivity.this,new Intent(MoreActivity.this,AskGrabActivity.class),options.toBundle());
                        break;
                    case 2:
                        ActivityOptionsCompat rank = ActivityOptionsCompat.makeScaleUpAnimation
                                (holder.itemView,holder.itemView.getMeasuredWidth(),holder.itemView.getMeasuredHeight(),
                                        0, 0);
                        ActivityCompat.startActivity(
                                MoreActivity.this,new Intent(MoreActivity.this,MyRankActivity.class),rank.toBundle());
                        break;
                    case 3:
                        ActivityOptionsCompat integral = ActivityOptionsCompat.makeScaleUpAnimation
                                (holder.itemView,holder.itemView.getMeasuredWidth(),holder.itemView.getMeasuredHeight(),
                                        0, 0);
                        ActivityCompat.startActivity(
                                MoreActivity.this,new Intent(MoreActivity.this,MyIntegralActivity.class),integral.toBundle());
                        break;
                    case 4:
                        ActivityOptionsCompat msg_center = ActivityOptionsCompat.makeScaleUpAnimation
                                (holder.itemView,holder.itemView.getMeasuredWidth(),holder.itemView.getMeasuredHeight(),
                                        0, 0);
                        ActivityCompat.startActivity(
                                MoreActivity.this,new Intent(MoreActivity.this,MsgActivity.class),msg_center.toBundle());
                        break;
                    case 5:
                        ActivityOptionsCompat order_center = ActivityOptionsCompat.makeScaleUpAnimation
                                (holder.itemView,holder.itemView.getMeasuredWidth(),holder.itemView.getMeasuredHeight(),
                                        0, 0);
                        ActivityCompat.startActivity(
                                MoreActivity.this,new Intent(MoreActivity.this,OrderCenterActivity.class),order_center.toBundle());
                        break;
                    case 6:
                        ActivityOptionsCompat setting = ActivityOptionsCompat.makeScaleUpAnimation
                                (holder.itemView,holder.itemView.getMeasuredWidth(),holder.itemView.getMeasuredHeight(),
                                        0, 0);
                        ActivityCompat.startActivity(
                                MoreActivity.this,new Intent(MoreActivity.this,SettingActivity.class),setting.toBundle());
                        break;
                    case 7:
                        // If the guide tile is tapped before the count response, nothing happens,
                        // because the URL comes from that response.
                        if (msg == null) return;
                        Intent guide = new Intent(MoreActivity.this,CustomWebViewActivity.class);
                        guide.putExtra("web_url",msg.guide_url);
                        guide.putExtra("web_title",getString(R.string.cf_guide));
                        ActivityOptionsCompat guide_intent = ActivityOptionsCompat.makeScaleUpAnimation
                                (holder.itemView,holder.itemView.getMeasuredWidth(),holder.itemView.getMeasuredHeight(),
                                        0, 0);
                        ActivityCompat.startActivity(
                                MoreActivity.this,guide,guide_intent.toBundle());
                        break;
                }
            }
        });
    }

    /**
     * Code 1 carries the message-count response, and its Msg data is rendered straight onto the
     * tiles.
     */
    public void onEventMainThread(MoreActivityController event){
        super.commonEvent(event);
        switch (event.code){
            case 1:
                dismissLoaddingBar();
                BeanWrapper<Msg> msgBeanWrapper = (BeanWrapper<Msg>) event.object;
                Msg msg = msgBeanWrapper.data;
                renderMsg(msg);
                break;
        }
    }

    private void renderMsg(Msg msg) {
        // Kept so the guide tile can read its URL later.
        this.msg = msg;
        if (msg.banner != null){
            int i = 0;
            for (Msg.BannerEntity bannerEntity:msg.banner){
                if (!TextUtils.isEmpty(bannerEntity.getText())){
                    // getPlace is used directly as the tile index; banners with empty text leave
                    // that tile's running text unchanged.
                    moreAdapter.getItem(bannerEntity.getPlace()).setRun_text(bannerEntity.text);
                }
                i++;
            }
        }
        // Count targets follow the list order: msg_num goes on tile 4, qas_warn on tile 1 and
        // order_warn on tile 5. A count of zero or less leaves the tile's previous count as it
        // was.
        if (msg.msg_num > 0){
            MoreBean moreBean = moreAdapter.getItem(4);
            moreBean.setMsg_count(msg.msg_num);
        }
        if (msg.qas_warn > 0){
            MoreBean moreBean = moreAdapter.getItem(1);
            moreBean.setMsg_count(msg.qas_warn);
        }
        if (msg.order_warn > 0){
            MoreBean moreBean = moreAdapter.getItem(5);
            moreBean.setMsg_count(msg.order_warn);
        }
        // One full refresh after all tiles have been updated.
        moreAdapter.notifyDataSetChanged();
    }

    /**
     * Decodes the eight icons off the main thread, in the same order as the tiles built in
     * handleMessage, and posts the list to handler as a message with what set to 1.
     */
    public void getData(){

        new Thread(){
            public void run() {
                ArrayList<Bitmap> arrayList = new ArrayList<>();
                arrayList.add(BitmapTool.getBitMap(R.mipmap.sparring_guide,getApplicationContext()));
                arrayList.add(BitmapTool.getBitMap(R.mipmap.ask,getApplicationContext()));
                arrayList.add(BitmapTool.getBitMap(R.mipmap.my_level,getApplicationContext()));
                arrayList.add(BitmapTool.getBitMap(R.mipmap.my_core,getApplicationContext()));
                arrayList.add(BitmapTool.getBitMap(R.mipmap.my_msg,getApplicationContext()));
                arrayList.add(BitmapTool.getBitMap(R.mipmap.order,getApplicationContext()));
                arrayList.add(BitmapTool.getBitMap(R.mipmap.setting,getApplicationContext()));
                arrayList.add(BitmapTool.getBitMap(R.mipmap.guide,getApplicationContext()));
                Message message = handler.obtainMessage(1,arrayList);
                handler.sendMessage(message);

            };
        }.start();

    }

    /**
     * Created during construction on the main thread, so handleMessage runs there, where the
     * adapter and views may be touched.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Bitmaps are handed over before the data so that index i of each list refers to the
            // same tile; for example, index 0 is sparring_guide in both.
            moreAdapter.refreshBitMap((ArrayList<Bitmap>) msg.obj);
            // The string array must hold at least eight titles, which are read by index 0 to 7.
            String[] titles = getResources().getStringArray(R.array.cf_more_str);
            ArrayList<MoreBean> datas = new ArrayList<>();
            MoreBean sparring_guide = new MoreBean(R.mipmap.sparring_guide,titles[0]);
            MoreBean ask = new MoreBean(R.mipmap.ask,titles[1]);
            MoreBean my_level = new MoreBean(R.mipmap.my_level,titles[2]);
            MoreBean my_core = new MoreBean(R.mipmap.my_core,titles[3]);
            MoreBean my_msg = new MoreBean(R.mipmap.my_msg,titles[4]);
            MoreBean order_center = new MoreBean(R.mipmap.order,titles[5]);
            MoreBean setting = new MoreBean(R.mipmap.setting,titles[6]);
            MoreBean guide = new MoreBean(R.mipmap.guide,titles[7]);
            datas.add(sparring_guide);
            datas.add(ask);
            datas.add(my_level);
            datas.add(my_core);
            datas.add(my_msg);
            datas.add(order_center);
            datas.add(setting);
            datas.add(guide);
            moreAdapter.refreshData(datas);
            // Requested only now, after refreshData, because renderMsg looks tiles up by index and
            // needs them to exist.
            msgPresenter.getMsgCount();
        }

    };



}
