package com.scwang.smartrefresh.layout.constant;

/**
 * 替代 SmartRefreshLayout 1.1 的刷新状态。
 */
public enum RefreshState {
    /**
     * The real enum has more states, including finish and cancel stages.
     */
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    PullUpToLoad,
    ReleaseToLoad,
    Loading
}
