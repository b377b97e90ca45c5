/*
 * Base fragment that builds its view once and reuses it, and registers with the greenrobot
 * EventBus while attached so subclasses' onEventMainThread methods receive events. It also offers
 * a loading dialog and a shared click listener that forwards to onClickView.
 */
package com.zalnenex.soft.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.zalnenex.soft.R;
import com.zalnenex.soft.controller.BaseController;
import com.zalnenex.soft.utils.CommonUtils;

import de.greenrobot.event.EventBus;

/**
 * 公共fragment类
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;

    protected Dialog dialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is created and initViews is called only the first time; later calls return the
        // same view, so state set up in initViews survives.
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
            initViews();
        } else {
            // A cached view still attached to its old container is removed first, because a view
            // cannot be added to a second parent.
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initViews();

    protected void dismissLoaddingBar(){
        // Does nothing when no dialog is showing, and clears the reference after dismissing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void commonEvent(BaseController event){
        // Only the shared error code closes the loading dialog; other codes are left to the
        // subclass.
        if (event.code == BaseController.COMMONERRORCODE) {
            dismissLoaddingBar();
        }
    }

    protected void showLoaddingBar(){
        // A new dialog is built on every call and replaces the stored reference; its window
        // attributes are set to 100dp by 100dp before it is shown.
        dialog = new AlertDialog.Builder(getActivity()).setView(R.layout.common_loadding_dialog).create();
        dialog.setCancelable(true);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.height= CommonUtils.dip2px(getActivity(),100);
        attributes.width=CommonUtils.dip2px(getActivity(),100);
        dialog.show();
    }

    protected View findViewById(int resid){
        return rootView.findViewById(resid);
    }

    protected void addOnClick(int resid){
        addOnClick(findViewById(resid));
    }

    protected void addOnClick(View v){
        // Every registered view shares one listener, which forwards to onClickView for subclasses
        // to override.
        v.setOnClickListener(baseClick);
    }

    protected void onClickView(View v){

    }

    protected BaseClick baseClick = new BaseClick();

    protected class BaseClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            onClickView(v);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration here and unregistration in onDetach mean events reach the fragment only
        // while it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
}
