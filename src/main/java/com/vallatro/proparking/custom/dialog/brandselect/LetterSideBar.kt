package com.vallatro.proparking.custom.dialog.brandselect

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Vertical letter index: the letters share the height equally; touching one reports it once.
 */
class LetterSideBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var letters: List<String> = emptyList()
    private var listener: ((String) -> Unit)? = null
    private var touched = -1
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    fun setLetters(letters: List<String>) {
        this.letters = letters
        invalidate()
    }

    fun setListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        if (letters.isEmpty()) return
        val cell = height.toFloat() / letters.size
        val baseline = -(paint.ascent() + paint.descent()) / 2
        letters.forEachIndexed { i, s -> canvas.drawText(s, width / 2f, cell * i + cell / 2 + baseline, paint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (letters.isEmpty()) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val i = (event.y / height * letters.size).toInt().coerceIn(0, letters.lastIndex)
                if (i != touched) {
                    touched = i
                    listener?.invoke(letters[i])
                }
            }
            else -> touched = -1
        }
        return true
    }
}
