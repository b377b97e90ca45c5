/*
 * Full-screen dialog for rating and commenting on an order. It reads an OrderDetail and a Comment
 * from its arguments and fills a header from the comment's user. It lays out the comment's tags as
 * toggle buttons in a grid, and the checked tag names are kept joined in data_tags. A text watcher
 * caps the comment, trimming input and showing a remaining count. Submitting hands the text, tags,
 * coach userid and star rating to OrderPresenter; the result comes back as a
 * CommentDialogController event, which is why the dialog registers on EventBus in onCreateView and
 * unregisters in onDestroy.
 */
package com.zalnenex.soft.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.BeanWrapper;
import com.zalnenex.soft.bean.Comment;
import com.zalnenex.soft.bean.OrderDetail;
import com.zalnenex.soft.controller.CommentDialogController;
import com.zalnenex.soft.controller.OrderDetailActivityController;
import com.zalnenex.soft.presenter.OrderPresenter;
import com.zalnenex.soft.utils.CommonUtils;
import com.zalnenex.soft.utils.Constants;
import com.zalnenex.soft.utils.SnackUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CommentDialog extends DialogFragment
{
    private View rootView;
    /**
     * Argument keys: DATA holds the OrderDetail and TAGS holds the Comment whose tags and user
     * fill the dialog.
     */
    public static final String DATA = "data";
    public static final String TAGS = "TAGS";

    private GridLayout mGl_container;
    private EditText mEt_comment;
    private ImageView mIv_close;
    private RatingBar mRb_comment;
    private Button mBtn_submit;
    private TextView mTv_remain;
    private CustomClick customClick;
    private OrderPresenter orderPresenter;
    private ArrayList<String> tags;
    private ImageLoader imageLoader = null;
    private ImageView mIv_coache_avatar;
    private TextView mTv_coach_name;
    private TextView mTv_coach_school;
    private TextView mTv_guide;
    private TextView mTv_age;
    private TextView mTv_teach_age;
    private TextView mTv_car_age;
    private RatingBar mRb_star;
    private LinearLayout mLl_title;
    private OrderDetail orderDetail;
    protected int screenWidth;
    /**
     * Length limit in the units CommonUtils.getTextLength returns; the counter shown to the user
     * is half of what is left.
     */
    private int total_font = 70;
    private boolean first = true;
    private Comment comment;
    protected int screenHeight;
    /**
     * Checked tag texts joined by commas with no trailing comma, rebuilt on every tag click; it is
     * empty when nothing is checked and is sent as it stands on submit.
     */
    private String data_tags="";

    /**
     * Looks up views in the inflated layout, so it only works after onCreateView has set rootView.
     */
    private View findViewById(int id)
    {
        return rootView.findViewById(id);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Full-screen theme without a title bar; with the transparent window background set in
        // onCreateView, the layout draws over the whole screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    private void bindViews()
    {
        imageLoader = ImageLoader.getInstance();
        mIv_coache_avatar = (ImageView) findViewById(R.id.iv_coache_avatar);
        mTv_coach_name = (TextView) findViewById(R.id.tv_coach_name);
        mTv_coach_school = (TextView) findViewById(R.id.tv_coach_school);
        mTv_guide = (TextView) findViewById(R.id.tv_guide);
        mTv_age = (TextView) findViewById(R.id.tv_age);
        mTv_teach_age = (TextView) findViewById(R.id.tv_teach_age);
        mTv_car_age = (TextView) findViewById(R.id.tv_car_age);
        mRb_star = (RatingBar) findViewById(R.id.rb_star);
        mLl_title = (LinearLayout) findViewById(R.id.ll_title);
        mRb_comment = (RatingBar) findViewById(R.id.rb_comment);
        mGl_container = (GridLayout) findViewById(R.id.gl_container);
        mEt_comment = (EditText) findViewById(R.id.et_comment);
        mIv_close = (ImageView) findViewById(R.id.iv_close);
        mBtn_submit = (Button) findViewById(R.id.btn_submit);
        mTv_remain = (TextView) findViewById(R.id.tv_remain);
        mEt_comment.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                int length = CommonUtils.getTextLength(s.toString());
                // Remaining units, e.g. text measuring 31 gives 70 - 31 = 39.
                int remain = total_font - length;
                // Reaching exactly zero also trims, so accepted text stays below 70 units. The
                // text is cut from the end until it is under the limit and set once; setText fires
                // this watcher again, which then shows the remainder.
                if (remain <= 0)
                {
                    mTv_remain.setText(getString(R.string.cf_comment, "0"));
                    // Over the limit: drop characters from the end
                    String text = s.toString();
                    while (CommonUtils.getTextLength(text) >= total_font)
                    {
                        text = text.substring(0, text.length() - 1);
                    }
                    mEt_comment.setText(text);
                    // Places the cursor after the last kept character so typing continues at the
                    // end.
                    mEt_comment.setSelection(mEt_comment.getText().toString().length());
                }
                else
                {
                    // Halved with integer division before display, so 39 units left shows as 19.
                    remain /= 2;
                    mTv_remain.setText(getString(R.string.cf_comment, ("" + remain)));
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        // customClick is created in initView before bindViews runs, so it is non-null here; it
        // reacts only to the submit button's id.
        mBtn_submit.setOnClickListener(customClick);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Registered here and paired with the unregister in onDestroy so that the submit result
        // reaches onEventMainThread.
        EventBus.getDefault().register(this);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setWindowAnimations(R.style.PopupAnimation);
        rootView = inflater.inflate(R.layout.dialog_comment_layout, null);
        initView();
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView()
    {
        // The presenter is built per dialog from the host activity, and CustomClick uses it to
        // send the comment.
        orderPresenter = new OrderPresenter(getActivity());
        customClick = new CustomClick();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CommentDialog.this.dismiss();
            }
        });
        // Must run after customClick is created, because bindViews attaches that listener to the
        // submit button.
        bindViews();

        orderDetail = getArguments().getParcelable(DATA);
        comment = getArguments().getParcelable(TAGS);

        // Copies the tags into a fresh list, so a null tags field just yields no tag buttons.
        tags = new ArrayList<>();
        if(comment.tags != null){
            tags.addAll(comment.tags);
        }


        // Without an order there is no coach id to submit against, so the dialog closes instead of
        // filling its views.
        if (orderDetail == null)
        {
            dismiss();
        }
        else
        {
            // Clears the grid first so that only this comment's tags appear.
            mGl_container.removeAllViews();
            for (String tag : tags)
            {
                View childView = LayoutInflater.from(getActivity()).inflate(R.layout.textview_blue_layout, null);
                final RadioButton radio = (RadioButton) childView.findViewById(R.id.rb_txt);
                radio.setText(tag);
                mGl_container.addView(childView);
                // The view tag carries the button's last state as a Boolean. A RadioButton click
                // can only check it, never uncheck it, so the listener below reads the tag and
                // sets the checked state itself, making each button a toggle.
                radio.setTag(false);
                radio.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        RadioButton radioButton = (RadioButton) v;
                        boolean check = (boolean) v.getTag();
                        if (check)
                        {
                            radioButton.setChecked(false);
                            v.setTag(false);
                        }
                        else
                        {
                            radioButton.setChecked(true);
                            v.setTag(true);
                        }


                        // Rebuilt from every child in the grid rather than patched; e.g. checking
                        // "A" and "C" gives "A,C" once the trailing comma is cut below.
                        data_tags="";
                        for (int i = 0; i < mGl_container.getChildCount(); i++)
                        {
                            // Each grid child is an inflated textview_blue_layout, so rb_txt is
                            // looked up inside it.
                            RadioButton radio_child = (RadioButton) mGl_container.getChildAt(i).findViewById(R.id.rb_txt);
                            if (radio_child.isChecked())
                            {
                                data_tags = data_tags+radio_child.getText().toString()+",";
                            }
                        }

                        if(data_tags.length() >0){
                            data_tags =data_tags.substring(0,data_tags.length()-1);
                        }

                    }
                });
            }


            imageLoader.displayImage(comment.user.user_logo, mIv_coache_avatar, Constants.radiu_90_options);
            // The user name goes into the tv_coach_school view.
            mTv_coach_school.setText(comment.user.user_name);
            mTv_age.setText(getString(R.string.cf_service_time, comment.order_section));
        }
    }

    /**
     * Handles submit only; an empty comment shows a snackbar and sends nothing.
     */
    private class CustomClick implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_submit:

                    if (TextUtils.isEmpty(mEt_comment.getText().toString()))
                    {
                        SnackUtils.Show(v, R.string.cf_not_empty);
                        break;
                    }
                    else
                    {

                        // The rating is truncated to an int, so 3.5 stars is sent as "3"; the
                        // result arrives later as a CommentDialogController event.
                        orderPresenter.commentOrder(mEt_comment.getText().toString(),data_tags,""+orderDetail.getCoach_detail().userid, ""+(int) mRb_comment.getRating());
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Called on the main thread by EventBus for results of the comment request; only code 1 is
     * handled and any other code is ignored.
     */
    public void onEventMainThread(CommentDialogController event)
    {
        switch (event.code)
        {
            case 1:
                BeanWrapper beanWrapper = (BeanWrapper) (event.object);
                // Shown on the screen underneath: the dialog's own window goes with dismiss below.
                SnackUtils.Show(getActivity().findViewById(android.R.id.content), beanWrapper.msg);

                // Passes code 4 on to the order detail screen's controller before the dialog
                // closes.
                EventBus.getDefault().post(new OrderDetailActivityController(4));


                dismiss();
                break;
            default:
                break;
        }
    }
}
