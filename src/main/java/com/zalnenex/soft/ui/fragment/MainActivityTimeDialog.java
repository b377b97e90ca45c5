/*
 * Dialog listing whole numbers from the START_DATE argument to the END_DATA argument inclusive,
 * using 1 and 24 when a key is absent. Tapping an entry passes it to the listener, if one is set,
 * and closes the dialog.
 */
package com.zalnenex.soft.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalnenex.soft.R;

import java.util.ArrayList;

public class MainActivityTimeDialog extends BaseForkDialogFragment
{
    public static final String START_DATE = "start_data";
    public static final String END_DATA = "end_data";
    private ListView listView;
    public OnItemSelectListener listener;

    @Override
    protected void init()
    {
        Bundle bundle_data = getArguments();

        if (bundle_data == null)
        {
            dismiss();
            return;
        }

        // If start is above end the loop adds nothing and the list is empty; 8 and 10 give 8, 9,
        // 10.
        int start = bundle_data.getInt(START_DATE, 1);
        int end = bundle_data.getInt(END_DATA, 24);


        listView = (ListView) findViewById(R.id.listView);
        final ArrayAdapter<Integer> adapter = new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_item);
        listView.setAdapter(adapter);
        ArrayList<Integer> data = new ArrayList<>();

        for (int i = start; i <= end; i++)
        {
            data.add(i);
        }

        adapter.addAll(data);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The listener is read at click time, so setListener can be called any time before
                // the tap; without one the tap only dismisses.
                if (listener != null)
                    listener.select(adapter.getItem(position));
                dismiss();
            }
        });
    }

    @Override
    public int getLayoutViewId()
    {
        return R.layout.activity_main_time_dialog;
    }

    public OnItemSelectListener getListener()
    {
        return listener;
    }

    public void setListener(OnItemSelectListener listener)
    {
        this.listener = listener;
    }

    public interface OnItemSelectListener
    {
        void select(Integer value);
    }

}
