package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 替代 SmartRefreshLayout 1.1 的最小实现：竖直排列 刷新头 / 内容 / 加载尾，
 * 内容在顶部时下拉刷新，在底部时上拉（或开启自动加载时滚动到底）加载更多。
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private View mContent;
    private ClassicsHeader mHeader;
    private ClassicsFooter mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private RefreshState mState = RefreshState.None;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mEnableAutoLoadMore = true;
    private boolean mDisableContentWhenLoading = false;
    private boolean mDisableContentWhenRefresh = false;
    // 加载/刷新完成后内容保持原位，无需滚动，这两个开关只做记录
    private boolean mEnableScrollContentWhenLoaded = true;
    private boolean mEnableScrollContentWhenRefreshed = true;
    private boolean mNoMoreData = false;
    private int[] mPrimaryColors;

    private int mTouchSlop;
    // 触发刷新/加载的拖动距离
    private int mTriggerDistance;
    private float mDownY;
    // 当前拖动方向：1 下拉，-1 上拉，0 未拖动
    private int mDragDirection = 0;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = dp2px(60);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is taken, and it is treated as the content. The real
        // SmartRefreshLayout also recognises header and footer views declared as children in XML.
        if (getChildCount() > 0) {
            setContent(getChildAt(0));
        }
    }

    // 内容占满头尾之外的空间，并监听其滚动用于自动加载
    private void setContent(View content) {
        mContent = content;
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.height = 0;
        lp.weight = 1;
        content.setLayoutParams(lp);
        content.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (mEnableAutoLoadMore && mContent.canScrollVertically(-1)
                        && !mContent.canScrollVertically(1)) {
                    startLoadMore();
                }
            }
        });
    }

    private int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(ClassicsHeader header) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = header;
        mHeader.setVisibility(GONE);
        // The header is only shown or hidden at a fixed height, and the content never moves. The
        // real layout drags the header and content with the finger and animates them back.
        addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, mTriggerDistance));
        applyPrimaryColors();
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(ClassicsFooter footer) {
        if (mFooter != null) {
            removeView(mFooter);
        }
        mFooter = footer;
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, dp2px(50)));
        applyPrimaryColors();
        updateFooter();
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setDisableContentWhenLoading(boolean disable) {
        mDisableContentWhenLoading = disable;
        return this;
    }

    @Override
    public RefreshLayout setDisableContentWhenRefresh(boolean disable) {
        mDisableContentWhenRefresh = disable;
        return this;
    }

    @Override
    public RefreshLayout setEnableScrollContentWhenLoaded(boolean enabled) {
        mEnableScrollContentWhenLoaded = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableScrollContentWhenRefreshed(boolean enabled) {
        mEnableScrollContentWhenRefreshed = enabled;
        return this;
    }

    @Override
    public RefreshLayout setPrimaryColors(int... colors) {
        mPrimaryColors = colors;
        applyPrimaryColors();
        return this;
    }

    // 第一个颜色作头尾背景，第二个作文字颜色
    private void applyPrimaryColors() {
        if (mPrimaryColors == null) {
            return;
        }
        for (android.widget.TextView view : new android.widget.TextView[]{mHeader, mFooter}) {
            if (view == null) {
                continue;
            }
            if (mPrimaryColors.length > 0) {
                view.setBackgroundColor(mPrimaryColors[0]);
            }
            if (mPrimaryColors.length > 1) {
                view.setTextColor(mPrimaryColors[1]);
            }
        }
    }

    @Override
    public boolean autoRefresh() {
        if (!mEnableRefresh || mState == RefreshState.Refreshing) {
            return false;
        }
        startRefresh();
        return true;
    }

    // 进入刷新状态，并在主线程回调 onRefresh
    private void startRefresh() {
        setState(RefreshState.Refreshing);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.Refreshing && mRefreshListener != null) {
                    mRefreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
    }

    // 可加载时进入加载状态，并在主线程回调 onLoadMore；没有设置监听时稍后自行结束加载
    private void startLoadMore() {
        if (!mEnableLoadMore || mNoMoreData || mState != RefreshState.None) {
            return;
        }
        setState(RefreshState.Loading);
        if (mLoadMoreListener == null) {
            finishLoadMore(1000, true, false);
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.Loading && mLoadMoreListener != null) {
                    mLoadMoreListener.onLoadMore(SmartRefreshLayout.this);
                }
            }
        });
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0, true);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed, boolean success) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.Refreshing) {
                    setState(RefreshState.None);
                }
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed, boolean success, final boolean noMoreData) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mNoMoreData = noMoreData;
                if (mState == RefreshState.Loading) {
                    setState(RefreshState.None);
                } else {
                    updateFooter();
                }
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        updateFooter();
        return this;
    }

    private void setState(RefreshState state) {
        mState = state;
        if (mHeader != null) {
            boolean show = state == RefreshState.PullDownToRefresh
                    || state == RefreshState.ReleaseToRefresh || state == RefreshState.Refreshing;
            mHeader.setVisibility(show ? VISIBLE : GONE);
            mHeader.onStateChanged(state);
        }
        updateFooter();
    }

    // 拖动、加载中或没有更多数据时显示加载尾
    private void updateFooter() {
        if (mFooter == null) {
            return;
        }
        boolean show = mNoMoreData || mState == RefreshState.PullUpToLoad
                || mState == RefreshState.ReleaseToLoad || mState == RefreshState.Loading;
        mFooter.setVisibility(show ? VISIBLE : GONE);
        mFooter.onStateChanged(mState, mNoMoreData);
    }

    // 刷新/加载中且设置了禁止内容操作时，拦截所有触摸
    private boolean isContentDisabled() {
        return (mState == RefreshState.Refreshing && mDisableContentWhenRefresh)
                || (mState == RefreshState.Loading && mDisableContentWhenLoading);
    }

    private boolean canPullDown() {
        return mEnableRefresh && mState == RefreshState.None
                && (mContent == null || !mContent.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        return mEnableLoadMore && !mNoMoreData && mState == RefreshState.None
                && (mContent == null || !mContent.canScrollVertically(1));
    }

    // 根据拖动距离判断是否开始下拉或上拉
    private boolean checkDrag(float dy) {
        if (dy > mTouchSlop && canPullDown()) {
            mDragDirection = 1;
        } else if (dy < -mTouchSlop && canPullUp()) {
            mDragDirection = -1;
        }
        return mDragDirection != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isContentDisabled()) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                return checkDrag(ev.getY() - mDownY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isContentDisabled()) {
            return true;
        }
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragDirection == 0 && !checkDrag(dy)) {
                    return true;
                }
                if (mDragDirection > 0) {
                    // Only the state and header text change here; nothing is translated by dy. In
                    // the real layout, the header and content follow the drag distance.
                    setState(dy >= mTriggerDistance ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else {
                    setState(-dy >= mTriggerDistance ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 松手时超过触发距离则开始刷新/加载，否则复原
                boolean trigger = ev.getActionMasked() == MotionEvent.ACTION_UP;
                RefreshState state = mState;
                mDragDirection = 0;
                if (state == RefreshState.PullDownToRefresh || state == RefreshState.ReleaseToRefresh
                        || state == RefreshState.PullUpToLoad || state == RefreshState.ReleaseToLoad) {
                    setState(RefreshState.None);
                    if (trigger && state == RefreshState.ReleaseToRefresh) {
                        startRefresh();
                    } else if (trigger && state == RefreshState.ReleaseToLoad) {
                        startLoadMore();
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
