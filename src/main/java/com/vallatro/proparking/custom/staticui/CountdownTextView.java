/*
 * A text view that, once started, counts down one second per step, showing the remaining seconds,
 * stays disabled until the count ends, and then shows its hint again. A Handler bound to the
 * constructing thread's looper drives each tick by re-posting message 0 to itself; mDefaultTime is
 * the running count and mStartTime the value it resets to. The size from a layout is locked in, so
 * the changing count text does not resize the view.
 */
package com.vallatro.proparking.custom.staticui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import com.vallatro.proparking.R;
import com.vallatro.proparking.custom.staticui.qmui.alpha.QMUIAlphaTextView;

public class CountdownTextView extends QMUIAlphaTextView {
    /**
     * The start value in seconds, used when cdtStartTime is not set.
     */
    private static int TIME = 60;
    private int mDefaultTime = TIME;
    private int mStartTime = TIME;
    /**
     * The idle text, replaced in init by the view's own trimmed text when that text is not blank.
     */
    private String mHintText = "获取";
    private int mFirstWidth;
    private int mFirstHeight;

    public CountdownTextView(Context context) {
        this(context, null);
    }

    public CountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CountdownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The count includes zero: from 60 it shows 60s down to 0s, which is 61 ticks, and
                // the next tick restores the hint about 61 seconds after the start.
                if (mDefaultTime >= 0) {
                    setText(String.format("%ds", mDefaultTime--));
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    setEnabled(true);
                    setText(mHintText);
                    mDefaultTime = mStartTime;
                    // Drops any pending tick so the loop stops.
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        }
    };

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CountdownTextView);
        // The start value defaults to TIME.
        mDefaultTime = typedArray.getInteger(R.styleable.CountdownTextView_cdtStartTime, mDefaultTime);
        // Saved so that each finished or detached countdown starts again from the configured
        // value.
        mStartTime = mDefaultTime;

        typedArray.recycle();
        if (!TextUtils.isEmpty(getText().toString().trim())) {
            mHintText = getText().toString().trim();
        }
        setGravity(Gravity.CENTER);
        setText(mHintText);
    }

    /**
     * The first tick is sent without delay so the first number shows at once, and disabling the
     * view stops clicks while the count runs.
     */
    public void startCountdown() {
        mHandler.sendEmptyMessage(0);
        setEnabled(false);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending ticks are dropped so no update reaches a detached view, and the view goes back to
        // its hint, so a reattached view can start again.
        mHandler.removeCallbacksAndMessages(null);
        mDefaultTime = mStartTime;
        setEnabled(true);
        setText(mHintText);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once a layout has recorded a non-zero size, measuring returns that size and ignores the
        // specs and the current text.
        if (mFirstWidth != 0 && mFirstHeight != 0) {
            // 已经赋值，那么这里直接取出赋值返回
            setMeasuredDimension(mFirstWidth, mFirstHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 将layout后的宽高赋予给成员变量
        mFirstWidth = getMeasuredWidth();
        mFirstHeight = getMeasuredHeight();
        super.onLayout(changed, left, top, right, bottom);
    }
}
