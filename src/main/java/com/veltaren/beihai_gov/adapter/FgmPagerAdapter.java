/*
 * Pager adapter that keeps each page's fragment in the FragmentManager under the tag from
 * getFragmentTag. The pager calls instantiateItem and destroyItem, which queue add, remove, attach
 * and detach operations on one shared transaction, and finishUpdate commits it. setPrimaryItem
 * tracks the single visible fragment and moves the menu and user-visible flags to it. Because
 * getItemPosition always answers POSITION_NONE, each notifyDataSetChanged detaches every page and
 * builds it again from the current getItem and getFragmentTag results.
 */
package com.veltaren.beihai_gov.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment页面适配器：每页的fragment按getFragmentTag(position)的tag添加和查找，
 * 数据变化(增删、排序、重建fragment)后notifyDataSetChanged即按新数据重建页面
 */
public abstract class FgmPagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    public FgmPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * 当前位置的fragment
     */
    public abstract Fragment getItem(int position);

    /**
     * 当前位置fragment的tag
     */
    public abstract String getFragmentTag(int position);

    /**
     * 同一次更新中的添加、attach、detach放在一个事务中，在finishUpdate中提交
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The transaction is opened lazily and then shared by every instantiateItem and
        // destroyItem call until finishUpdate commits it.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        String tag = getFragmentTag(position);
        Fragment item = getItem(position);
        // Example: fragment A was added under tag "政策". If getItem now returns A, it is only
        // reattached. If it returns B, A is removed and B is added under the same tag. Each page
        // needs its own tag, because the lookup yields one fragment per tag.
        Fragment old = mFragmentManager.findFragmentByTag(tag);
        if (old != null && old == item) {
            //同一个fragment，重新attach
            mCurTransaction.attach(item);
        } else {
            //旧的fragment已被替换，移除后添加新的
            if (old != null) {
                mCurTransaction.remove(old);
            }
            mCurTransaction.add(container.getId(), item, tag);
        }
        // Pages that are not primary start with the menu and visible hint turned off.
        // setPrimaryItem later turns them on for the page being shown.
        if (item != mCurrentPrimaryItem) {
            item.setMenuVisibility(false);
            item.setUserVisibleHint(false);
        }
        return item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Flags change only when the primary page changes, so repeated calls for the same page do
        // nothing.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mCurTransaction != null) {
            // commitNow runs the queued operations before it returns, so the fragment views exist
            // for isViewFromObject. Allowing state loss means a commit after onSaveInstanceState
            // does not throw.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * 数据变化后所有页面都重建，使新的顺序、增删的栏目和重建的fragment生效
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
