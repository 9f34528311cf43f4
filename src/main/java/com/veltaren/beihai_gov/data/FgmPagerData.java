/*
 * Describes one pager page: a title, a fragment tag and a fragment. The two-argument constructor
 * uses the title as the tag, so two pages with the same title share a tag unless setTag changes
 * one of them.
 */
package com.veltaren.beihai_gov.data;

import com.veltaren.beihai_gov.fragment.BaseFragment;

/**
 * ViewPager页面数据：名称(标题)、tag(fragment标签)和对应的fragment
 */
public class FgmPagerData {
    private String name;
    private String tag;
    private BaseFragment fragment;

    public FgmPagerData() {
    }

    /**
     * 名称同时作为tag
     */
    public FgmPagerData(String name, BaseFragment fragment) {
        this.name = name;
        this.tag = name;
        this.fragment = fragment;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }
}
