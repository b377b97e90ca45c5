/*
 * Shows the same paged list as AskGrabFragment, but loadData asks for the user's own asks. Replies
 * arriving as AskMyFragmentController events are rewrapped with the same code and payload, so the
 * parent's code mapping handles them.
 */
package com.zalnenex.soft.ui.fragment;

import com.zalnenex.soft.controller.AskGrabFragmentController;
import com.zalnenex.soft.controller.AskMyFragmentController;

/**
 * 说明：我自己的问答
 */
public class AskMyFragment extends AskGrabFragment {

    @Override
    protected void loadData(int cat, int count, String next, int type, boolean refresh) {
        mAskPresenter.getMyAskList(cat, count, next,type,refresh);
    }

    public void onEventMainThread(AskMyFragmentController myFragmentController){
        AskGrabFragmentController askGrabFragmentController=new AskGrabFragmentController(myFragmentController.code,myFragmentController.object);
        super.onEventMainThread(askGrabFragmentController);
    }
}
