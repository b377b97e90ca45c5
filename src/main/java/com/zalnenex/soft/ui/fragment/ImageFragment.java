/*
 * Fragment that shows one of three fixed images chosen by the position passed to its constructor:
 * 0 shows mipmap a, 1 shows b, and any other value shows c. The no-argument constructor leaves
 * position at 0, so a fragment made that way shows the first image.
 */
package com.zalnenex.soft.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnenex.soft.R;

public class ImageFragment extends BaseFragment
{
    private int position = 0;

    public ImageFragment(int position)
    {
        this.position = position;
    }

    public ImageFragment()
    {
    }

    @Override
    protected void initViews()
    {
        ImageView imageView = (ImageView) findViewById(R.id.iv_img);
        if (position == 0)
            imageView.setImageResource(R.mipmap.a);
        else if (position == 1)
        {
            imageView.setImageResource(R.mipmap.b);
        }
        else
        {
            imageView.setImageResource(R.mipmap.c);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_img_layout, null);
    }
}
