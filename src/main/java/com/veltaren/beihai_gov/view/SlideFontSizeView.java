/*
 * Custom view that draws a horizontal scale with one tick per font size from MIN_SIZE to MAX_SIZE,
 * text labels at the smallest, standard and largest size, and a dot on the current size. A touch
 * maps to the nearest tick, and on a change the view redraws and notifies ProgressChangeEvent.
 * Drawing and touch both use getStartX and getStep, so a tap selects the tick drawn under the
 * finger. setCurrentProgress moves the dot without notifying the listener.
 */
package com.veltaren.beihai_gov.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.veltaren.beihai_gov.config.Config;

/**
 * 字体大小滑动选择控件(Config.MIN_NEWS_FONT_SIZE ~ Config.MAX_NEWS_FONT_SIZE，每个字号一个刻度)
 */
public class SlideFontSizeView extends View {
    private static final int MIN_SIZE = Config.MIN_NEWS_FONT_SIZE;
    private static final int MAX_SIZE = Config.MAX_NEWS_FONT_SIZE;

    private Paint mLinePaint;
    private Paint mTextPaint;
    private Paint mCirclePaint;
    private float mDensity;
    /**
     * Starts at the standard size; only setCurrentProgress and touches clamp it to the range.
     */
    private int mCurrentProgress = Config.STANDARD_FONT_SIZE;
    private ProgressChangeEvent mProgressChangeEvent;

    public SlideFontSizeView(Context context) {
        this(context, null);
    }

    public SlideFontSizeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideFontSizeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Cached so dp() can convert without looking up resources on every draw.
        mDensity = context.getResources().getDisplayMetrics().density;
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.parseColor("#999999"));
        mLinePaint.setStrokeWidth(dp(1));
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.parseColor("#666666"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(Color.parseColor("#D32F2F"));
    }

    /**
     * 设置当前字号(超出范围时取边界值)
     */
    public void setCurrentProgress(int size) {
        // Values outside the range are clamped, so anything below MIN_SIZE becomes MIN_SIZE; the
        // listener is not called.
        mCurrentProgress = Math.max(MIN_SIZE, Math.min(MAX_SIZE, size));
        invalidate();
    }

    public void setProgressChangeEvent(ProgressChangeEvent event) {
        mProgressChangeEvent = event;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes whatever the parent allows; height asks for 60 dp unless the parent's spec
        // limits it.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize((int) dp(60), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line sits at 65% of the height, leaving room above it for labels drawn 16 dp higher.
        float lineY = getHeight() * 0.65f;
        float startX = getStartX();
        float step = getStep();
        //横线
        canvas.drawLine(startX, lineY, startX + step * (MAX_SIZE - MIN_SIZE), lineY, mLinePaint);
        //刻度和文字
        for (int size = MIN_SIZE; size <= MAX_SIZE; size++) {
            // Tick positions use the same formula as the touch mapping, so each size lines up with
            // where it is tapped.
            float x = startX + step * (size - MIN_SIZE);
            canvas.drawLine(x, lineY - dp(5), x, lineY + dp(5), mLinePaint);
            String label = getLabel(size);
            if (label != null) {
                // Label text grows 1 dp per size step from 12 dp, so each label previews its own
                // font size.
                mTextPaint.setTextSize(dp(12 + (size - MIN_SIZE)));
                canvas.drawText(label, x, lineY - dp(16), mTextPaint);
            }
        }
        //当前字号用圆点标记
        float currentX = startX + step * (mCurrentProgress - MIN_SIZE);
        // The 9 dp dot radius fits inside the 30 dp side margins from getStartX and getStep.
        canvas.drawCircle(currentX, lineY, dp(9), mCirclePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN, MOVE and UP all pick a size, so a tap and a drag behave the same.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The finger's distance from the first tick is divided by the step and rounded:
                // with a 40 px step, a touch 95 px right of the start gives 2.375, rounded to 2,
                // so MIN_SIZE + 2.
                int size = MIN_SIZE + Math.round((event.getX() - getStartX()) / getStep());
                size = Math.max(MIN_SIZE, Math.min(MAX_SIZE, size));
                // Only a real change triggers a redraw and the callback, so MOVE events within the
                // same tick stay silent.
                if (size != mCurrentProgress) {
                    mCurrentProgress = size;
                    invalidate();
                    if (mProgressChangeEvent != null) {
                        mProgressChangeEvent.onProgressChange(size);
                    }
                }
                // Consuming DOWN is required to receive the MOVE and UP events that follow.
                return true;
            default:
                // CANCEL and other actions go to the default View handling.
                return super.onTouchEvent(event);
        }
    }

    private String getLabel(int size) {
        // Sizes are checked in this order, so if the standard size equaled MIN_SIZE, the small
        // label would win.
        if (size == MIN_SIZE) {
            return "小";
        } else if (size == Config.STANDARD_FONT_SIZE) {
            return "标准";
        } else if (size == MAX_SIZE) {
            return "大";
        }
        return null;
    }

    private float getStartX() {
        // First tick sits 30 dp inside the left padding.
        return getPaddingLeft() + dp(30);
    }

    private float getStep() {
        // Usable length is the width minus both paddings and 30 dp on each side.
        float length = getWidth() - getPaddingRight() - dp(30) - getStartX();
        // The length is split into (MAX_SIZE − MIN_SIZE) intervals, with a floor of 1 px so that
        // before layout, when the width is 0 and the length is negative, the touch division still
        // gives a finite value.
        return Math.max(1f, length / (MAX_SIZE - MIN_SIZE));
    }

    private float dp(float value) {
        return value * mDensity;
    }

    /**
     * 字号改变事件
     */
    public interface ProgressChangeEvent {
        void onProgressChange(int currentProgress);
    }
}
