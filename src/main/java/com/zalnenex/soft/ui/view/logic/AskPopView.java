/*
 * Shows a full-screen, dimmed drop-down of question types as radio buttons and reports the chosen
 * type to a listener. show toggles a PopupWindow under an anchor view. refreshData fills its grid
 * with a synthetic "all" entry followed by the given types, and onClick or setCheckId changes the
 * selection. Each button's tag is a HashMap: key 1 holds the AskTypeEntity and key 2 holds a
 * Boolean checked flag, and selection is read and written only through that map. Each opening
 * builds a new empty grid, so refreshData must be called after show.
 */
package com.zalnenex.soft.ui.view.logic;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.AskTypeEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AskPopView implements View.OnClickListener {
    private Context mContext;
    private PopupWindow mPopupWindow;
    private View popView;
    private GridLayout mGridLayout;
    private TextView pres_btn;
    /**
     * Set as soon as show runs and cleared by the dismiss listener or by disMiss. isShow() returns
     * true if either this flag or the live window says the popup is shown.
     */
    private boolean isShow = false;

    public boolean isShow() {
        if ((mPopupWindow != null && mPopupWindow.isShowing()) || isShow) {
            return true;
        }
        return false;
    }

    public void show(View view) {
        isShow = true;
        // A call while the window is showing acts as a toggle: it dismisses and drops the window,
        // and the dismiss listener then clears isShow.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        } else {
            popView = LayoutInflater.from(mContext).inflate(R.layout.activity_askgrab_pop_layout, null);
            mGridLayout = (GridLayout) popView.findViewById(R.id.gl_container);
            // A fresh layout and window are created on every opening, so buttons from earlier
            // calls are gone until refreshData fills the new grid again.
            mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setOutsideTouchable(true);

            // The semi-transparent black background dims the screen beneath. Setting a background
            // drawable together with outside touch lets a tap outside the popup dismiss it.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
            mPopupWindow.setFocusable(true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setContentView(popView);
            mPopupWindow.showAsDropDown(view);

            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isShow = false;
                    // pres_btn must have been supplied through setPresBtn before any dismiss
                    // happens. The drawable on its right is reset to the down arrow.
                    pres_btn.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.mipmap.down_arrow), null);
                }
            });
        }
    }

    /**
     * Rebuilt by refreshData, with the synthetic "all" entry first and then the caller's types in
     * their given order.
     */
    List<AskTypeEntity> askEntitys = new ArrayList<>();

    public void disMiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
            isShow = false;
        }
    }


    /**
     * Checks the button whose type_id equals id, unchecks every other one, and returns the matched
     * type's name. If nothing matches or no grid exists yet, it returns the cf_all string. For
     * example, id -1 matches the synthetic first entry that refreshData adds.
     */
    public String setCheckId(int id) {
        String str = mContext.getString(R.string.cf_all);
        if (mGridLayout != null) {
            for (int i = 0; i < mGridLayout.getChildCount(); i++) {
                RadioButton radio = (RadioButton) mGridLayout.getChildAt(i).findViewById(R.id.rb_txt);
                HashMap<Integer, Object> askTypeEntityHashMap = (HashMap<Integer, Object>) radio.getTag();
                AskTypeEntity askTypeEntity = (AskTypeEntity) askTypeEntityHashMap.get(1);
                if (id == askTypeEntity.type_id) {
                    askTypeEntityHashMap.put(2, true);
                    radio.setChecked(true);
                    str = askTypeEntity.getType_name();
                } else {
                    askTypeEntityHashMap.put(2, false);
                    radio.setChecked(false);
                }
            }
        }
        return str;
    }

    /**
     * @param mAskEntity
     * @param askTypeEntity 如果外部传进来一个对象，那么这个对象需要被选中
     */
    public void refreshData(List<AskTypeEntity> mAskEntity, AskTypeEntity askTypeEntity) {
        mGridLayout.removeAllViews();
        askEntitys.clear();

        // The synthetic entry uses -1 for both type and type_id, which is what lets setCheckId(-1)
        // select it.
        AskTypeEntity allTypeEntity = new AskTypeEntity();
        allTypeEntity.setType_name("全部");
        allTypeEntity.setType(-1);
        allTypeEntity.setType_id(-1);
        askEntitys.add(allTypeEntity);

        askEntitys.addAll(mAskEntity);

        for (AskTypeEntity entity : askEntitys) {
            View textView = LayoutInflater.from(mContext).inflate(R.layout.textview_blue_layout, null);
            RadioButton radio = (RadioButton) textView.findViewById(R.id.rb_txt);
            radio.setText(entity.type_name);
            HashMap<Integer, Object> askTypeEntityHashMap = new HashMap<>();
            askTypeEntityHashMap.put(1, entity);
            radio.setTag(askTypeEntityHashMap);
            radio.setOnClickListener(this);
            askTypeEntityHashMap.put(2, false);
            // Preselection relies on AskTypeEntity.equals. A null argument leaves every button
            // unchecked.
            if (askTypeEntity != null) {
                if (askTypeEntity.equals(entity)) {
                    radio.setChecked(true);
                    askTypeEntityHashMap.put(2, true);
                }
            }
            mGridLayout.addView(textView);
        }
    }


    @Override
    public void onClick(View v) {
        RadioButton radio = (RadioButton) v;
        HashMap<Integer, Object> typeEntityHashMap = (HashMap<Integer, Object>) v.getTag();
        int count = mGridLayout.getChildCount();
        // Every other button is unchecked and its flag cleared. The clicked button's flag is left
        // untouched here so the toggle below can read its previous value.
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = (RadioButton) mGridLayout.getChildAt(i).findViewById(R.id.rb_txt);
            HashMap<Integer, Object> type_child = (HashMap<Integer, Object>) radioButton.getTag();
            if (radio == radioButton) {
                radioButton.setChecked(true);
            } else {
                type_child.put(2, false);
                radioButton.setChecked(false);
            }
        }
        //设置选中
        if (typeEntityHashMap.get(2) != null && (Boolean) typeEntityHashMap.get(2)) {
            typeEntityHashMap.put(2, false);
        } else {
            typeEntityHashMap.put(2, true);
        }
        //消失
        disMiss();
        radio.setTag(typeEntityHashMap);
        if (labListener != null) {
            labListener.onCheck((AskTypeEntity) typeEntityHashMap.get(1), (Boolean) typeEntityHashMap.get(2));
        }
    }

    /**
     * Optional; onClick skips the notification when it is null.
     */
    private LableCheckListener labListener;

    public AskPopView(Context context) {
        mContext = context;
    }

    public LableCheckListener getLabListener() {
        return labListener;
    }

    public void setLabListener(LableCheckListener labListener) {
        this.labListener = labListener;
    }

    public void setPresBtn(TextView mToolbarTtile) {
        pres_btn = mToolbarTtile;
    }


    public interface LableCheckListener {
        public void onCheck(AskTypeEntity typeEntity, boolean ischeck);
    }
}
