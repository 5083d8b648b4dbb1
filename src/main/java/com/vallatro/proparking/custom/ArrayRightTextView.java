/*
 * A text view that shows a 7dp down-arrow drawable at its right edge and is never measured
 * narrower than 42dp. Each constructor delegates to the three-argument one, which loads the arrow,
 * sets its bounds and attaches it, and onMeasure then adjusts the width that the superclass
 * measured.
 */
package com.vallatro.proparking.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SizeUtils;
import com.vallatro.proparking.R;
import com.vallatro.proparking.custom.staticui.qmui.alpha.QMUIAlphaTextView;

/**
 * 右边有个向下箭头的textview
 */
public class ArrayRightTextView extends QMUIAlphaTextView {
    /**
     * The arrow is drawn 7dp square, because the height reuses the width.
     */
    private int mDrawableWidth = SizeUtils.dp2px(7);
    private int mDrawableHeight = mDrawableWidth;
    private int minWidth = SizeUtils.dp2px(42);
    /**
     * This extra width is added in onMeasure only when the measured width already reaches
     * minWidth.
     */
    private int drawablePaddingLeft = SizeUtils.dp2px(3);

    public ArrayRightTextView(Context context) {
        this(context, null);
    }

    public ArrayRightTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrayRightTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_down);//设置想要设定的图片
        if (null == drawable) {
            return;
        }
        setDrawableInternal(drawable);
    }

    /**
     * setCompoundDrawables draws a drawable with the bounds it already has, so the bounds must be
     * set first or the arrow has no size.
     */
    private void setDrawableInternal(Drawable d) {
        d.setBounds(0, 0, mDrawableWidth, mDrawableHeight);
        setCompoundDrawables(null, null, d, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        // Example at 3x density, where minWidth is 126px and the gap is 9px: a measured width of
        // 150px becomes 159px, while 100px is raised to 126px and gets no gap.
        if (measuredWidth >= minWidth) {
            measuredWidth += drawablePaddingLeft;
        } else {
            measuredWidth = minWidth;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
