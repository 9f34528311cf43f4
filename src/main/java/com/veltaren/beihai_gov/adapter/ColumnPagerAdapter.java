/*
 * Feeds a fragment pager with one page per ColumnData entry, taking the page title, fragment and
 * tag from the entry at that position.
 */
package com.veltaren.beihai_gov.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.veltaren.beihai_gov.data.ColumnData;

import java.util.List;

public class ColumnPagerAdapter extends FgmPagerAdapter {
    private List<ColumnData> mList;

    public ColumnPagerAdapter(FragmentManager fm, List<ColumnData> mList) {
        super(fm);
        this.mList = mList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An out-of-range position gets an empty title instead of an exception; the other methods
        // index the list without a check.
        if (position >= mList.size()) return "";
        return mList.get(position).getName();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public String getFragmentTag(int position) {
        return mList.get(position).getTag();
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position).getFragment();
    }


}
