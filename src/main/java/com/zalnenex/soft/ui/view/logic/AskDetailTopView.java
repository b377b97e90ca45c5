/*
 * Inflates a header layout for a question's detail screen and fills it from a
 * Question.QuestionEntity. The constructor inflates the layout and looks up its child views once.
 * Callers take the root from getInstance and add it to their own container, then call refreshData
 * whenever the question changes.
 */
package com.zalnenex.soft.ui.view.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.Question;
import com.zalnenex.soft.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AskDetailTopView {
    private View rootView;
    private Context mContext;

    public TextView mTv_service_type;
    public ImageView mIv_avatar;
    public TextView mTv_name;
    public TextView mTv_time;
    public TextView mTv_content;
    
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public AskDetailTopView(Context context) {
        mContext = context;
        // The layout is inflated with a null parent, so its root layout params only take effect
        // once a caller adds the view to a container.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.title_ask_detail_layout, null);
        bindViews();

    }

    private void bindViews() {
        mTv_service_type = (TextView)rootView.findViewById(R.id.tv_service_type);
        mIv_avatar = (ImageView)rootView.findViewById(R.id.iv_avatar);
        mTv_name = (TextView)rootView.findViewById(R.id.tv_name);
        mTv_time = (TextView)rootView.findViewById(R.id.tv_time);
        mTv_content = (TextView)rootView.findViewById(R.id.tv_content);
    }

    public View getInstance() {
        return rootView;
    }

    public void refreshData(Question.QuestionEntity questionEntity) {
        // The entity must carry non-null publish_user and type objects, because they are
        // dereferenced directly. The avatar is loaded asynchronously through the shared
        // ImageLoader, using the options held in Constants.radiu_90_options.
        imageLoader.displayImage(questionEntity.publish_user.user_logo, mIv_avatar, Constants.radiu_90_options);
        mTv_name.setText(questionEntity.publish_user.user_name);
        mTv_service_type.setText(questionEntity.type.type_name);
        mTv_time.setText(questionEntity.publish_time);
        mTv_content.setText(questionEntity.content);

    }
}
