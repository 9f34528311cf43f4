/*
 * Turns each FgmPagerData entry in the list into one page: its name becomes the page title, its
 * fragment the content and its tag the fragment tag. The list is kept by reference, so the page
 * count is its size at each query.
 */
package com.veltaren.beihai_gov.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.veltaren.beihai_gov.data.FgmPagerData;

import java.util.List;

public class MyPagerFragmentAdapter extends FgmPagerAdapter {

    private List<FgmPagerData> mList;

    public MyPagerFragmentAdapter(FragmentManager fm, List<FgmPagerData> list) {
        super(fm);
        this.mList = list;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mList.get(position).getName();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position).getFragment();
    }

    @Override
    public String getFragmentTag(int position) {
        return mList.get(position).getTag();
    }
}
