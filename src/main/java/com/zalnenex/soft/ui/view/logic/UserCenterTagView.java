/*
 * Full-screen dialog where the user selects any number of tags from a grid of radio buttons and
 * saves them. The arguments must carry two serializable ArrayLists: "data" with every available
 * tag and "owntags" with the user's current tags. The owned tags are copied into mAskTypeEntities
 * and decide which buttons start checked. Each button click toggles its flag and adds or removes
 * its entity from that list; Save posts the list in a UserCenterController with code 3 on
 * EventBus. Tapping the container or saving dismisses the dialog.
 */
package com.zalnenex.soft.ui.view.logic;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.AskTypeEntity;
import com.zalnenex.soft.controller.UserCenterController;
import com.zalnenex.soft.utils.CommonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserCenterTagView extends DialogFragment implements View.OnClickListener {
    private View mFl_container;
    private GridLayout mGridLayout;
    private Button btn_save;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature has to run before the dialog's content is set, which is why the
        // no-title flag and transparent background are applied here.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.activity_user_center_pop_layout, null);
        init(view);
        return view;
    }

    private boolean first = true;

    private void init(View view) {
        mFl_container = view.findViewById(R.id.fl_container);
        mGridLayout = (GridLayout) view.findViewById(R.id.gl_container);
        btn_save = (Button) view.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        mFl_container.setOnClickListener(this);
        // Index 0 is stored as the width and index 1 as the height. They are applied to the window
        // only in onResume.
        int[] locations = CommonUtils.getHeightWidth(getActivity());
        screenWidth = locations[0];
        screenHeight = locations[1];

        Bundle data = getArguments();
        // getArguments must be non-null and both keys must be present. A missing "owntags" makes
        // addAll throw, and a missing "data" fails in refreshData's loop.
        ArrayList<AskTypeEntity> askTypeEntities = (ArrayList<AskTypeEntity>) data.getSerializable("data");
        // Clearing first keeps the owned tags from being added twice if the view is created again
        // for the same fragment.
        mAskTypeEntities.clear();
        mAskTypeEntities.addAll((ArrayList<AskTypeEntity>) data.getSerializable("owntags"));
        refreshData(askTypeEntities, mAskTypeEntities);

    }

    @Override
    public void onResume() {
        super.onResume();
        // first ensures the full-screen size is applied only on the first resume.
        if (first) {
            getDialog().getWindow().setLayout(screenWidth, screenHeight);
            first = false;
        }

    }

    private int screenWidth;
    private int screenHeight;

    private ArrayList<AskTypeEntity> mAskTypeEntities = new ArrayList<>();

    private void refreshData(List<AskTypeEntity> mAskEntity, List<AskTypeEntity> userOwnEntity) {
        mGridLayout.removeAllViews();

        for (AskTypeEntity entity : mAskEntity) {
            View textView = LayoutInflater.from(getActivity()).inflate(R.layout.textview_blue_layout, null);
            RadioButton radio = (RadioButton) textView.findViewById(R.id.rb_txt);
            radio.setText(entity.type_name);
            HashMap<Integer, Object> askTypeEntityHashMap = new HashMap<>();
            askTypeEntityHashMap.put(1, entity);
            radio.setTag(askTypeEntityHashMap);
            radio.setOnClickListener(this);
            askTypeEntityHashMap.put(2, false);
            // Matching uses contains, and therefore AskTypeEntity.equals. An owned tag that is
            // absent from "data" stays in the saved list but gets no button.
            if (userOwnEntity.contains(entity)) {
                askTypeEntityHashMap.put(2, true);
                radio.setChecked(true);
            }
            mGridLayout.addView(textView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_container:
                dismiss();
                break;
            case R.id.btn_save:
                // Save hands over mAskTypeEntities as it stands after all the toggles.
                EventBus.getDefault().post(new UserCenterController(3, mAskTypeEntities));
                dismiss();
                break;
            // Every tag button shares the id rb_txt, so this one case handles all of them.
            case R.id.rb_txt: {
                RadioButton radio = (RadioButton) v;
                HashMap<Integer, Object> typeEntityHashMap = (HashMap<Integer, Object>) v.getTag();
                //设置选中
                if (!(Boolean) typeEntityHashMap.get(2)) {
                    typeEntityHashMap.put(2, true);
                    radio.setChecked(true);
                    mAskTypeEntities.add((AskTypeEntity) typeEntityHashMap.get(1));
                } else {
                    typeEntityHashMap.put(2, false);
                    radio.setChecked(false);
                    mAskTypeEntities.remove(typeEntityHashMap.get(1));
                }
            }
            break;
        }
    }
}
