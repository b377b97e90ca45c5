/*
 * A vertical LinearLayout holding one ListView of a fixed array of city names. The list tracks a
 * single checked row, and getCity maps that row back into the same array.
 */
package com.zalnenex.soft.ui.fragment;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 城市选择：单选的城市列表，作为对话框的内容view使用（名字虽叫Fragment，其实是View）
 */
public class CitySelectFragment extends LinearLayout {

    /**
     * The adapter shows these in array order, so a checked position is also an index into this
     * array. Reordering or filtering the adapter alone would break getCity.
     */
    private static final String[] CITIES = {
            "北京", "上海", "广州", "深圳", "天津", "重庆", "杭州", "南京", "苏州", "武汉",
            "成都", "西安", "长沙", "郑州", "沈阳", "大连", "青岛", "济南", "合肥", "福州",
            "厦门", "南昌", "昆明", "贵阳", "南宁", "海口", "石家庄", "太原", "呼和浩特", "哈尔滨",
            "长春", "兰州", "西宁", "银川", "乌鲁木齐", "拉萨"
    };

    private final ListView mListView;

    public CitySelectFragment(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mListView = new ListView(context);
        // Single choice makes the list keep one checked position, which getCity reads.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, CITIES));
        addView(mListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 选中的城市，没选时返回空串
     */
    public String getCity() {
        int position = mListView.getCheckedItemPosition();
        // Before any row is tapped, the position is INVALID_POSITION (-1). Returning early keeps
        // -1 from being used as an array index.
        if (position == ListView.INVALID_POSITION) {
            return "";
        }
        return CITIES[position];
    }
}
