/*
 * Shows a user profile screen with avatar, level, score, balance, order and answer statistics,
 * work status and ability tags. Loading starts in initViews, which asks the user presenter for
 * profile data and the ask presenter for the list of ask types. The results return through
 * onEventMainThread as UserCenterController events, and each event's code picks the branch that
 * handles it. renderUser copies the profile into the views and stores it in mUser, and the click
 * handler checks mUser before acting, so only the tag editor responds before the first profile
 * arrives. The tag editor returns the chosen tags as another event; they are saved and followed by
 * a fresh profile fetch.
 */
package com.zalnenex.soft.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.AskTypeEntity;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.User;
import com.zalnenex.soft.controller.UserCenterController;
import com.zalnenex.soft.presenter.AskPresenter;
import com.zalnenex.soft.presenter.UserPresenter;
import com.zalnenex.soft.ui.view.logic.UserCenterTagView;
import com.zalnenex.soft.utils.CommonUtils;
import com.zalnenex.soft.utils.Constants;
import com.zalnenex.soft.utils.SnackUtils;

import java.util.ArrayList;
import java.util.List;

public class UserCenterActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {
    private AppBarLayout appBarLayout;
    private ImageView mIv_avatar;
    private TextView mTv_name;
    private TextView mTv_jaixiao;
    private ImageView mIv_level;
    private TextView mIv_level_text;
    private TextView mTv_level;
    private TextView mTv_integral;
    private TextView mTv_user_money;
    private TextView mTv_order_num;
    private TextView mTv_good_persent;
    private TextView mTv_answer_num;
    private TextView mTv_admit_persent;
    private GridLayout mGl_ability_container;
    private TextView mTv_setting;
    private TextView mTv_start_work;
    private ImageView mIv_my;
    private Toolbar mToolbar;
    private RelativeLayout mTv_user_money_parent;
    private AskPresenter askPresenter;
    private UserPresenter userPresenter;
    private User mUser;//个人信息
    /**
     * All ask types returned by getAskType, filled by the code 2 event and handed to the tag
     * editor; it stays empty until that event arrives.
     */
    private ArrayList<AskTypeEntity> mAskEntity=new ArrayList<>();
    private UserCenterTagView userCenterTagView;
    /**
     * The user's current tags, rebuilt from user.getTags() on every renderUser call and passed to
     * the tag editor under "owntags".
     */
    private ArrayList<AskTypeEntity> mOwnTags=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSuper(R.layout.activity_my_layout);
        // initViews must run first because it installs the collapsing toolbar as the support
        // action bar, and that toolbar is the action bar configured below.
        initViews();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.cf_me);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.back_icon);
    }

    private void initViews() {
         askPresenter = new AskPresenter(this);
         userPresenter = new UserPresenter(this);
         mToolbar= (Toolbar) findViewById(R.id.collapse_toolbar);
         setSupportActionBar(mToolbar);
         mIv_avatar = (ImageView) findViewById(R.id.iv_avatar);
         mTv_name = (TextView) findViewById(R.id.tv_name);
         mTv_jaixiao = (TextView) findViewById(R.id.tv_jaixiao);
         mTv_level = (TextView) findViewById(R.id.tv_level);
         mIv_level = (ImageView) findViewById(R.id.iv_level);
        mIv_level_text = (TextView) findViewById(R.id.iv_level_text);
        mTv_integral = (TextView) findViewById(R.id.tv_integral);
         mTv_user_money_parent = (RelativeLayout) findViewById(R.id.tv_user_money_parent);
        mTv_user_money = (TextView) findViewById(R.id.tv_user_money);
         mTv_order_num = (TextView) findViewById(R.id.tv_order_num);
         mTv_good_persent = (TextView) findViewById(R.id.tv_good_persent);
         mTv_answer_num = (TextView) findViewById(R.id.tv_answer_num);
         mTv_admit_persent = (TextView) findViewById(R.id.tv_admit_persent);
         mGl_ability_container = (GridLayout) findViewById(R.id.gl_ability_container);
         mTv_setting = (TextView) findViewById(R.id.tv_setting);
         mTv_start_work = (TextView) findViewById(R.id.tv_start_work);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);


        CollapsingToolbarLayout mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);

        mCollapsingToolbarLayout.setTitle("我");
        // The title is transparent while the app bar is expanded and dark once it collapses, so it
        // only appears in the collapsed toolbar.
        mCollapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);

        mCollapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.black_333333));

        addOnClick(mTv_user_money_parent);
        addOnClick(mTv_setting);
        addOnClick(mTv_start_work);
        addOnClick(R.id.iv_my);
        // Fetching starts here once per activity creation; the profile is fetched again only after
        // a tag save reply (case 4).
        loadData();

    }
    private void loadData() {
        // The code 1 profile event dismisses this bar; the ask type reply (case 2) does not.
        showLoaddingBar();
        userPresenter.getUserInfo(new UserCenterController(1));
        askPresenter.getAskType();
    }
    @Override
    protected void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_start_work:
                // Without a loaded profile the work status is unknown, so the button does nothing.
                if(mUser!=null){
                    if(mUser.work_status==1){//工作中,现在休息
                        showLoaddingBar();
                        // The local status and button text switch to resting before sleepWork
                        // replies, so a second tap takes the else branch and opens MainActivity.
                        mUser.setWork_status(0);
                        mTv_start_work.setText(R.string.cf_start_work);
                        userPresenter.sleepWork();
                    }else{//休息中
                        Intent start_intent=new Intent(this,MainActivity.class);
                        start_intent.putExtra("start_work",true);
                        // CLEAR_TOP brings an existing MainActivity forward and closes activities
                        // above it; finish() then closes this screen as well.
                        start_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(start_intent);
                        finish();
                    }

                }
                break;
            case R.id.iv_my:
                // The web profile opens only when the profile carries a non-empty h5_url.
                if(mUser!=null&&!TextUtils.isEmpty(mUser.h5_url)){
                    Intent intent = new Intent(UserCenterActivity.this, CustomWebViewActivity.class);
                    intent.putExtra("web_url", mUser.h5_url);
                    intent.putExtra("web_title", getString(R.string.cf_personal));//个人信息
                    startActivity(intent);
                }
                break;
            case R.id.tv_user_money_parent:
                if(mUser!=null){
                    Intent intent = new Intent(UserCenterActivity.this, MyBalanceActivity.class);
                    // The cast selects the Parcelable overload of putExtra, so User must implement
                    // Parcelable or the cast throws ClassCastException.
                    intent.putExtra("user",(Parcelable) mUser);
                    startActivity(intent);
                }

                break;
            case R.id.tv_setting:
                // A new dialog is built on every tap with both lists as they stand now, so if the
                // ask types have not arrived yet it receives an empty "data" list.
                userCenterTagView=new UserCenterTagView();
                Bundle data=new Bundle();
                data.putSerializable("data",mAskEntity);
                data.putSerializable("owntags",mOwnTags);
                userCenterTagView.setArguments(data);
                userCenterTagView.show(getSupportFragmentManager(),"");
                break;
        }
    }


    /**
     * Result handler for UserCenterController events; the code field selects which request the
     * payload answers and how event.object is cast, after super.commonEvent has run.
     */
    public void onEventMainThread(UserCenterController event) {
        super.commonEvent(event);
        switch (event.code){

            case 1://个人信息
                dismissLoaddingBar();
                // A null profile only closes the loading bar and leaves the screen as it was.
                User user= (User) event.object;
                if(user!=null){
                    renderUser(user);

                }
                break;
            case 2://问答类型
                BeanWrapper<List<AskTypeEntity>> askTypeEntities= (BeanWrapper<List<AskTypeEntity>>) event.object;
                // Clearing first means a repeated reply replaces the list instead of appending
                // duplicates.
                mAskEntity.clear();
                mAskEntity.addAll(askTypeEntities.data);
                break;
            case 3://设置个人定制化问答类型
                // This bar stays up until a code 4 or 5 event dismisses it.
                showLoaddingBar();
                ArrayList<AskTypeEntity> user_own= (ArrayList<AskTypeEntity>) event.object;
                // The names are joined with commas and the trailing comma is cut: tags A and B
                // give "A,B," and then "A,B". A null or empty selection sends "".
                String tags="";
                if(user_own!=null&&user_own.size()>0){
                    for (AskTypeEntity typeEntity:user_own){
                        tags+=typeEntity.getType_name()+",";
                    }
                    tags=tags.substring(0,tags.length()-1);
                }
                userPresenter.setUserTag(tags);
                break;
            case 4:
                // The returned message is shown in a snackbar, and the profile is fetched again so
                // the tag grid reflects the saved tags.
                BeanWrapper beanWrapper= (BeanWrapper) event.object;
                SnackUtils.Show(mTv_setting,beanWrapper.msg);
                userPresenter.getUserInfo(new UserCenterController(1));
                dismissLoaddingBar();
                break;
            case 5:
                dismissLoaddingBar();
                break;
        }
    }
    /**
     * Copies the profile into the views and rebuilds the tag grid. It is the only place mUser is
     * assigned, so the click handlers see the latest profile reply.
     */
    private void renderUser(User user) {
        this.mUser=user;
        // Grades 0 and 1 share the first level icon, 2 to 4 each get their own, and any other
        // value falls through to the fifth; for example, grade 7 shows the fifth icon.
        switch (user.grade){
            case 0:
            case 1:
                mIv_level.setImageResource(R.mipmap.leval_1);
                break;
            case 2:
                mIv_level.setImageResource(R.mipmap.leval_2);
                break;
            case 3:
                mIv_level.setImageResource(R.mipmap.leval_3);
                break;
            case 4:
                mIv_level.setImageResource(R.mipmap.leval_4);
                break;
            default:
                mIv_level.setImageResource(R.mipmap.leval_5);
                break;
        }
        // Grades below 1 are shown as 0, so grade 0 shows level 0 beside the first icon, while
        // grade 3 shows 3.
        mIv_level_text.setText(getString(R.string.cf_level,user.grade<1?0:user.grade));
        mTv_integral.setText(getResources().getString(R.string.cf_integral,user.score));
        imageLoader.displayImage(user.user_logo, mIv_avatar, Constants.img_options);
        mTv_name.setText(user.user_name);
        mTv_level.setText(user.title);
        mTv_jaixiao.setText(user.organi);
        mTv_user_money.setText(getString(R.string.cf_account_money, CommonUtils.formatNumber(user.money)));
        mTv_order_num.setText(user.order_num+"");
        mTv_good_persent.setText(user.praise_rate+"%");
        mTv_answer_num.setText(user.answer_num+"");
        mTv_admit_persent.setText(user.recognition_rate+"%");

        // Both the tag list and the grid are emptied before refilling; otherwise each re-render,
        // such as the one after a tag save, would duplicate every tag.
        mOwnTags.clear();
        mGl_ability_container.removeAllViews();
        // Only the working state sets the button text here; in other states the button keeps its
        // layout text or the text set by the rest tap in onClick.
        if(mUser.work_status==1){//上班
            mTv_start_work.setText(R.string.cf_sleep);
        }
        for(String tags:user.getTags()){
            // Each tag becomes an AskTypeEntity carrying only its name, which the tag editor
            // receives as the user's own tags, and also becomes a chip view in the grid.
            AskTypeEntity askTypeEntity=new AskTypeEntity();
            askTypeEntity.setType_name(tags);
            mOwnTags.add(askTypeEntity);
            // Inflated with a null parent, so the chip gets GridLayout's default layout params
            // from addView rather than the layout file root's params.
            LinearLayout ll_container = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.textview_blue_padding_4dp_layout,null);
            TextView tv_content = (TextView) ll_container.findViewById(R.id.rb_txt);
            tv_content.setText(tags);
            mGl_ability_container.addView(ll_container);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // The offset listener is attached only while the screen is resumed and is removed in
        // onPause, so the app bar does not call back into a paused screen.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }
}
