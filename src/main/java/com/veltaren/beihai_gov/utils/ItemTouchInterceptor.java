/*
 * Wraps an ItemTouchHelper given at construction and keeps it in a private field.
 */
package com.veltaren.beihai_gov.utils;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 保存栏目拖动排序使用的ItemTouchHelper
 */
public class ItemTouchInterceptor {
    private ItemTouchHelper mItemTouchHelper;

    public ItemTouchInterceptor(ItemTouchHelper itemTouchHelper) {
        mItemTouchHelper = itemTouchHelper;
    }
}
