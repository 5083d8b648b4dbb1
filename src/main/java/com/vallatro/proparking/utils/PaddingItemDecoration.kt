package com.vallatro.proparking.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Offsets, in dp, around every item. */
class PaddingItemDecoration(private val top: Int, private val bottom: Int, private val left: Int, private val right: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val d = parent.resources.displayMetrics.density
        outRect.set((left * d).toInt(), (top * d).toInt(), (right * d).toInt(), (bottom * d).toInt())
    }
}
