/*
 * An edit text that draws a clear icon inside its right edge while it is focused and holds text,
 * and empties the text when a touch lifts to the right of the icon's left edge. init reads the
 * icon, its size and its end gap, decodes the bitmap unscaled, and installs listeners that update
 * mShowIcon. onSizeChanged scales the bitmap once to the icon size, places the destination
 * rectangle on the first text line, and widens the right padding so the text keeps clear of the
 * icon. onDraw and onTouchEvent both use that rectangle.
 */
package com.vallatro.proparking.custom.staticui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.vallatro.proparking.R;

public class ClearEditText extends AppCompatEditText {
    /**
     * -1 marks the original right padding as not yet recorded; it is captured once so that
     * repeated size changes do not stack the icon space.
     */
    private int originPaddingRight = -1;
    private int mSize;
    private Paint mPaint;
    private Bitmap mIconBmp;
    private RectF mDesRect;
    private Rect mSrcRect;
    private boolean mShowIcon;
    private boolean hasScaled;
    private int mIconId;
    private int mPaddingToEnd;
    private int mWidth;
    private int mHeight;

    public ClearEditText(Context context) {
        super(context);
        init(null);
    }


    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // The end padding defaults to 3px and the icon size to 0. With no attrs, the size stays 0.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ClearEditText);
            mIconId = typedArray.getResourceId(R.styleable.ClearEditText_cetIcon, 0);
            mSize = typedArray.getDimensionPixelSize(R.styleable.ClearEditText_cetSize, 0);
            mPaddingToEnd = typedArray.getDimensionPixelSize(R.styleable.ClearEditText_cetPaddingEnd, 3);
            typedArray.recycle();
        }
        // 不做压缩
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        // Falls back to ic_x when no cetIcon is given; with inScaled off, the bitmap keeps its
        // pixel size instead of being scaled for density.
        mIconBmp = BitmapFactory.decodeResource(getResources(), mIconId == 0 ? R.drawable.ic_x : mIconId, options);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the flag changes here, with no invalidate, unlike in the focus listener.
                mShowIcon = !TextUtils.isEmpty(s) && isFocused();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The text is trimmed here, so text made only of spaces hides the icon on focus,
                // while the text watcher does not trim.
                mShowIcon = hasFocus && !TextUtils.isEmpty(getText().toString().trim());
                invalidate();
            }
        });
    }

    private void considerPaddingWithShowIcon() {
        if (originPaddingRight < 0) {
            originPaddingRight = getPaddingRight();
        }
        // The space is reserved whether or not the icon shows; for example, an original padding of
        // 10px, a 48px icon and a 3px gap give 10+48+6 = 64px.
        setPadding(getPaddingLeft(), getPaddingTop(), originPaddingRight + mSize + (2 * mPaddingToEnd), getPaddingBottom());
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // mWidth must be stored before deal runs, because deal places the icon from it.
        if (w != oldw || h != oldh) {
            this.mWidth = w;
            this.mHeight = h;
            deal();
            considerPaddingWithShowIcon();

        }
    }


    private void deal() {
        // The bitmap is scaled only once, and only to a size above 0: a bitmap cannot be 0 wide.
        if (!hasScaled && mSize > 0) {
            int originBmpWidth = mIconBmp.getWidth();
            int originBmpHeight = mIconBmp.getHeight();
            int destWidth = mSize;
            int destHeight = mSize;


            // 对原图进行缩放
            Matrix matrix = new Matrix();
            // Example: a 96px bitmap with mSize 48 scales by 0.5 on each axis; the 1.0f forces
            // float division, where int division would give 0.
            matrix.postScale(1.0f * destWidth / originBmpWidth, 1.0f * destHeight / originBmpHeight);


            mIconBmp = Bitmap.createBitmap(mIconBmp, 0, 0, originBmpWidth, originBmpHeight, matrix, true);


            // The source rectangle covers the whole scaled bitmap; while mSize is 0 it stays null,
            // and drawBitmap then reads the whole bitmap.
            mSrcRect = new Rect(0, 0, destWidth, destHeight);
            hasScaled = true;
        }

        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
        // Centers the icon on the first line's ascent-to-bottom span, shifted down by the
        // top-to-ascent gap and the top padding; top -50, ascent -45, bottom 12, mSize 40 and
        // padding 20 give 28.5+5-20+20 = 33.5, cast to 33.
        int fontY = (int) ((fontMetrics.bottom - fontMetrics.ascent) / 2 + (fontMetrics.ascent - fontMetrics.top) - mSize / 2 + getTotalPaddingTop());
        // The right edge sits mPaddingToEnd inside the view width.
        mDesRect = new RectF(mWidth - mSize - mPaddingToEnd, fontY,
                mWidth - mPaddingToEnd, fontY + mSize);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowIcon) {
            canvas.save();
            // onDraw's canvas is already shifted by the scroll, so shifting back by getScrollX
            // keeps the icon at the right edge while long text scrolls.
            canvas.translate(getScrollX(), 0);
            canvas.drawBitmap(mIconBmp, mSrcRect, mDesRect, mPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            if (mShowIcon) {
                // Only x is tested, so a lift at any height to the right of the icon's left edge
                // clears the text; the event still passes to super.
                if (x > mDesRect.left) {
                    setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
