/*
 * A RecyclerView that measures itself at the full height of its items, so inside a scrolling
 * parent it shows every row instead of scrolling on its own.
 */
package com.veltaren.beihai_gov.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 高度随内容展开的RecyclerView(嵌套在滚动布局中时显示全部列表项)
 */
public class AutoHeightRecyclerView extends RecyclerView {

    public AutoHeightRecyclerView(Context context) {
        super(context);
    }

    public AutoHeightRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHeightRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        //按全部内容测量高度
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // MeasureSpec holds the size in its low 30 bits, so Integer.MAX_VALUE >> 2 is the largest
        // size that fits; AT_MOST lets the layout manager stop at the content height. The width
        // spec passes through unchanged.
        super.onMeasure(widthSpec, expandSpec);
    }
}
