package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * 替代 SmartRefreshLayout 1.1 的经典刷新头：一行文字显示下拉刷新的状态。
 */
public class ClassicsHeader extends TextView {

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(14);
        setText("下拉刷新");
    }

    /** 按状态显示文字 */
    public void onStateChanged(RefreshState state) {
        // This header is text only. The real ClassicsHeader also shows an arrow, a progress icon
        // and the last update time.
        switch (state) {
            case ReleaseToRefresh:
                setText("释放立即刷新");
                break;
            case Refreshing:
                setText("正在刷新...");
                break;
            default:
                setText("下拉刷新");
                break;
        }
    }
}
