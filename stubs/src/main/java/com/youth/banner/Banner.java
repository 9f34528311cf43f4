package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 替代 youth Banner 1.4 的最小实现：ViewPager 逐页显示图片（由 ImageLoader 加载），
 * 底部显示当前页标题和圆点指示器，可自动轮播，点击回调 OnBannerClick。
 */
public class Banner extends FrameLayout {

    private ViewPager mViewPager;
    private LinearLayout mBottomBar;
    private TextView mTitleView;
    private LinearLayout mIndicator;

    private List<View> mPageViews = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();
    private List<Object> mImages = new ArrayList<>();
    private ImageLoaderInterface mImageLoader;
    private OnBannerListener mListener;

    private boolean mAutoPlay = true;
    private int mDelayTime = 2000;
    private int mBannerStyle = 0;
    private int mIndicatorGravity = BannerConfig.RIGHT;
    private boolean mStarted = false;

    // 轮播到下一页，循环执行
    private final Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            int count = mPageViews.size();
            if (count > 1 && mAutoPlay) {
                // From the last page this jumps back to page 0, scrolling backward across every
                // page. youth Banner instead pads the pager with extra edge pages so the loop
                // keeps moving forward.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count);
                postDelayed(this, mDelayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setAdapter(new BannerPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 底部栏：标题 + 圆点
        mBottomBar = new LinearLayout(context);
        mBottomBar.setOrientation(LinearLayout.HORIZONTAL);
        mBottomBar.setGravity(Gravity.CENTER_VERTICAL);
        mBottomBar.setBackgroundColor(0x66000000);
        mBottomBar.setPadding(dp2px(10), dp2px(6), dp2px(10), dp2px(6));
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(14);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        mIndicator.setGravity(Gravity.CENTER_VERTICAL);
        addView(mBottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        mAutoPlay = isAutoPlay;
        return this;
    }

    /** BannerConfig.RIGHT 时圆点在标题右侧，否则在左侧 */
    public Banner setIndicatorGravity(int type) {
        mIndicatorGravity = type;
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    /** BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE 时显示标题，否则只显示圆点 */
    public Banner setBannerStyle(int bannerStyle) {
        mBannerStyle = bannerStyle;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    /** 创建翻页动画并设置给 ViewPager */
    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            mViewPager.setPageTransformer(true, transformer.getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        mTitles = new ArrayList<>(titles);
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        mImages = new ArrayList<Object>(imageUrls);
        return this;
    }

    /** 按图片生成各页，显示第一页，图片不少于 2 张且开启自动播放时开始轮播 */
    @SuppressWarnings("unchecked")
    public Banner start() {
        mPageViews.clear();
        mIndicator.removeAllViews();
        for (int i = 0; i < mImages.size(); i++) {
            View view = mImageLoader != null ? mImageLoader.createImageView(getContext()) : null;
            if (view == null) {
                view = new ImageView(getContext());
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (mImageLoader != null) {
                mImageLoader.displayImage(getContext(), mImages.get(i), view);
            }
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnBannerClick(position);
                    }
                }
            });
            mPageViews.add(view);

            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2px(8), dp2px(8));
            lp.leftMargin = dp2px(3);
            lp.rightMargin = dp2px(3);
            mIndicator.addView(dot, lp);
        }

        // 按样式和指示器位置排列底部栏
        mBottomBar.removeAllViews();
        // Any style other than CIRCLE_INDICATOR_TITLE_INSIDE still shows the dots. In youth
        // Banner, other styles can hide the indicator or show page numbers instead of dots.
        boolean showTitle = mBannerStyle == BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE && !mTitles.isEmpty();
        mTitleView.setVisibility(showTitle ? VISIBLE : GONE);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        LinearLayout.LayoutParams indicatorLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only RIGHT versus anything else is distinguished, so CENTER puts the dots on the left.
        // youth Banner centres the indicator for CENTER.
        if (mIndicatorGravity == BannerConfig.RIGHT) {
            mBottomBar.addView(mTitleView, titleLp);
            mBottomBar.addView(mIndicator, indicatorLp);
        } else {
            mBottomBar.addView(mIndicator, indicatorLp);
            mBottomBar.addView(mTitleView, titleLp);
        }
        mBottomBar.setVisibility(mPageViews.isEmpty() ? GONE : VISIBLE);

        mViewPager.getAdapter().notifyDataSetChanged();
        mViewPager.setCurrentItem(0, false);
        showPage(0);
        mStarted = true;
        startAutoPlay();
        return this;
    }

    // 显示当前页的标题并点亮对应圆点
    private void showPage(int position) {
        if (position < mTitles.size()) {
            mTitleView.setText(mTitles.get(position));
        }
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            mIndicator.getChildAt(i).setBackground(drawable);
        }
    }

    private void startAutoPlay() {
        removeCallbacks(mAutoPlayTask);
        if (mStarted && mAutoPlay && mPageViews.size() > 1) {
            postDelayed(mAutoPlayTask, mDelayTime);
        }
    }

    // 手指按下时暂停轮播，抬起后继续
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mAutoPlayTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAutoPlayTask);
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mPageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // 重新 start 后旧页面全部替换
        @Override
        public int getItemPosition(Object object) {
            int index = mPageViews.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
        }
    }
}
