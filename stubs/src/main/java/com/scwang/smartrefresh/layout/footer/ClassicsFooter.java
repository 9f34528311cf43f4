package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * 替代 SmartRefreshLayout 1.1 的经典加载尾：一行文字显示上拉加载的状态。
 */
public class ClassicsFooter extends TextView {

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(14);
        setText("上拉加载更多");
    }

    /** 按状态显示文字，没有更多数据时固定显示提示 */
    public void onStateChanged(RefreshState state, boolean noMoreData) {
        // This footer shows a single line of text. The real ClassicsFooter also shows an arrow and
        // a progress icon.
        if (noMoreData) {
            setText("没有更多数据了");
            return;
        }
        switch (state) {
            case ReleaseToLoad:
                setText("释放立即加载");
                break;
            case Loading:
                setText("正在加载...");
                break;
            default:
                setText("上拉加载更多");
                break;
        }
    }
}
