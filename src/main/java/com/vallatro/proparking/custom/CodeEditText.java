/*
 * Draws the text as a row of fixed outlined boxes, one character per box, and does not call the
 * superclass drawing. onMeasure computes the font's line height, which drawText later uses to
 * center each glyph, and sets the size to fit exactly the boxes plus padding, whatever the measure
 * specs. onDraw then walks every slot, outlining the box and drawing the character if the text
 * reaches that far.
 */
package com.vallatro.proparking.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatEditText;

public class CodeEditText extends AppCompatEditText {
    private static final String TAG = "CodeEditText";
    /**
     * The number of boxes; all the sizes here are raw pixels, not dp.
     */
    private int maxLength = 12;
    private int gapWidth = 5;
    private int itemWidth = 80;
    private int itemHeight = 80;
    private Paint bgPaint;
    private Point fontSizePoint;

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.RED);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(1f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        fontSizePoint = getTextOccupyWidth();
        // Example: 12 boxes of 80px with 5px gaps give 12*85-5 = 1015px plus horizontal padding;
        // one gap is subtracted because no gap follows the last box.
        int width = maxLength * (itemWidth + gapWidth) - gapWidth + getPaddingLeft() + getPaddingRight();
        int height = itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    private Point getTextOccupyWidth() {
        Point point = new Point();
        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
        // Rounds the line height to the nearest pixel; the width is taken equal to the height, so
        // each glyph is treated as square.
        point.y = (int) (fontMetrics.bottom - fontMetrics.top + 0.5f);
        point.x = point.y;
        Log.e(TAG, "getTextOccupyWidth: "+point.x);
        return point;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < maxLength; i++) {
            drawDecoration(canvas, i);
            String text = super.getText().toString();
            drawText(canvas, i, text);
        }
    }

    private void drawText(Canvas canvas, int i, String text) {
        int left = getPaddingLeft() + i * (itemWidth + gapWidth);
        int length = text.length();
        // drawText reads fontSizePoint, which is set in onMeasure, so it relies on a measure pass
        // having run; with a 40px line height the offset is (80-40)>>1 = 20px.
        int gap = (itemWidth - fontSizePoint.x) >> 1;
        // Slots past the end of the text get only their box.
        if (length != 0 && i < length) {
            canvas.drawText(String.valueOf(text.charAt(i)), left + gap, getPaddingTop() + 68, getPaint());
        }
    }

    private void drawDecoration(Canvas canvas, int i) {
        int left = getPaddingLeft() + i * (itemWidth + gapWidth);
        int right = left + itemWidth;
        int top = getPaddingTop();
        int bottom = top + itemHeight;
        canvas.drawRect(left, top, right, bottom, bgPaint);
    }
}
