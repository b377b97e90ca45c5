/*
 * Base dialog with a close button that inflates a shared frame, inserts the subclass layout into
 * its content area and then calls init(). The window gets a transparent background and no title,
 * and on first resume it is sized from CommonUtils.getHeightWidth.
 */
package com.zalnenex.soft.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.utils.CommonUtils;

abstract public class BaseForkDialogFragment extends DialogFragment {


    private boolean first=true;//第一次计算
    private int width=0;//宽度
    private int height=0;//高度
    protected View rootView;

    @Override
    public void onResume() {
        super.onResume();
        //设置window属性
        if(first){
            int[] info = CommonUtils.getHeightWidth(getActivity());
            width = info[0];
            height = info[1];
            getDialog().getWindow().setLayout(width,height);
            first=false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The no-title feature is requested here because it must be set before the dialog's
        // content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView=inflater.inflate(R.layout.common_dialog_fork_layout, null);
         initView();
        setCancelable(true);
        return rootView;
    }

    private void initView(){
         ImageView imageView= (ImageView) rootView.findViewById(R.id.dialog_close);
         imageView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 dismiss();
             }
         });
         ViewGroup viewGroup= (ViewGroup) rootView.findViewById(R.id.fragment_content);
        // The subclass layout is attached to fragment_content before init runs, so init can reach
        // its views through findViewById.
        View.inflate(getActivity(),getLayoutViewId(),viewGroup);
        init();
    }

    protected View findViewById(@IdRes int id){
        return rootView.findViewById(id);
    }
    public abstract int getLayoutViewId();

    protected abstract void init();
}
