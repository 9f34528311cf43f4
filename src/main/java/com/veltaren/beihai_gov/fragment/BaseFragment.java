/*
 * Base class for the app's fragments, giving two data-loading hooks, one with a refresh flag, that
 * are empty here and meant to be overridden.
 */
package com.veltaren.beihai_gov.fragment;

import android.support.v4.app.Fragment;

/**
 * Descrip: Fragment基类
 */
public class BaseFragment extends Fragment {
    private static final String TAG = "FragmentTestBase";

    public BaseFragment(){

    }

    /**
     * 加载数据
     */
    public void loadData(boolean isRefresh) {

    }

    /**
     * 加载数据
     */
    public void loadData() {

    }

}
