package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 替代 SmartRefreshLayout 1.1 的刷新布局接口：只含应用调用的方法。
 */
public interface RefreshLayout {

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    /**
     * Only ClassicsHeader here; SmartRefreshLayout takes any RefreshHeader.
     */
    RefreshLayout setRefreshHeader(ClassicsHeader header);

    /**
     * Only ClassicsFooter here; SmartRefreshLayout takes any RefreshFooter.
     */
    RefreshLayout setRefreshFooter(ClassicsFooter footer);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setEnableAutoLoadMore(boolean enabled);

    RefreshLayout setDisableContentWhenLoading(boolean disable);

    RefreshLayout setDisableContentWhenRefresh(boolean disable);

    RefreshLayout setEnableScrollContentWhenLoaded(boolean enabled);

    RefreshLayout setEnableScrollContentWhenRefreshed(boolean enabled);

    /** colors[0] 为头尾背景色，colors[1] 为文字颜色 */
    RefreshLayout setPrimaryColors(int... colors);

    /** 进入刷新状态并回调 onRefresh；已在刷新或未启用刷新时返回 false */
    boolean autoRefresh();

    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(int delayed, boolean success);

    RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData);

    RefreshLayout setNoMoreData(boolean noMoreData);
}
