/*
 * Pins a copy of the current section title to the top of a RecyclerView by drawing over the list
 * after its rows are drawn. On each draw, currStickPos picks the title position, a holder for that
 * item's view type is created and laid out once, then rebound and drawn. When the next on-screen
 * title reaches the pinned one, the canvas shifts up so the new title appears to push the old one
 * out.
 */
package com.vallatro.proparking.custom.dialog.brandselect

import android.graphics.Canvas
import android.util.SparseArray
import android.view.View
import android.view.View.MeasureSpec.AT_MOST
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class StickyHeader<T>(private val isTitle: (Int) -> Boolean) : RecyclerView.ItemDecoration() {
 
    /**
     * One holder per view type, measured and laid out only when created, then reused for every
     * title of that type.
     */
    private val holderCaches = SparseArray<RecyclerView.ViewHolder>()
 
    override
    fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        if (adapter.itemCount == 0) return
        val top = currStickPos(parent)
        // -1 means no title exists at or above the top edge, so nothing is drawn.
        if (top == -1) return
        // Keeps the header out of the padding area when the list clips to its padding. The clip and
        // the push-up translation are undone after the header is drawn.
        c.save()
        if (parent.clipToPadding) {
            with(parent) {
                c.clipRect(
                    paddingLeft,
                    paddingTop,
                    width - paddingRight,
                    height - paddingBottom
                )
            }
        }
 
        val viewType = adapter.getItemViewType(top)
        var holder = holderCaches.get(viewType)
        if (holder == null) {
            holder = adapter.createViewHolder(parent, viewType)
            holder.itemView.run {
                measureAndLayout(this, parent)
                holderCaches.put(viewType, holder)
            }
        }
        // Push the current header up while the next header slides in
        nextStickHolder(parent, top)?.run {
            val headerBottom = holder.itemView.bottom
            val firstEnterTop = itemView.top
            // Example: pinned header bottom 60 and next title top 40 give a shift of -20, so the
            // header's bottom meets the next title's top. At a top of 60 or more, or below 0, no
            // shift is applied.
            if (firstEnterTop in 0..headerBottom - 1) {
                c.translate(0f, (firstEnterTop - headerBottom).toFloat())
            }
        }
 
        // Binding on every draw is needed because the cached holder is shared by all titles of the
        // same view type.
        adapter.bindViewHolder(holder, top)
        holder.itemView.draw(c)
        c.restore()
    }
 
    /**
     * Places the view at the list's top-left padding plus its margins. MATCH_PARENT takes the
     * list's size minus padding, and fixed sizes are passed through as EXACTLY.
     */
    private fun measureAndLayout(itemView: View, recyclerView: RecyclerView) {
        itemView.run {
            val lp = layoutParams as RecyclerView.LayoutParams
 
            // Wrap content is measured against the largest size a MeasureSpec can hold
            val widthSpec = if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) makeMeasureSpec(
                recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight,
                EXACTLY
            ) else if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) makeMeasureSpec(
                (1 shl 30) - 1,
                AT_MOST
            ) else makeMeasureSpec(lp.width, EXACTLY)
 
            val heightSpec = if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) makeMeasureSpec(
                recyclerView.height - recyclerView.paddingTop - recyclerView.paddingBottom,
                EXACTLY
            ) else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) makeMeasureSpec(
                (1 shl 30) - 1,
                AT_MOST
            ) else makeMeasureSpec(lp.height, EXACTLY)
 
            measure(widthSpec, heightSpec)
            val l = recyclerView.paddingLeft + lp.leftMargin
            val t = recyclerView.paddingTop + lp.topMargin
            layout(l, t, l + measuredWidth, t + measuredHeight)
        }
    }
 
    /**
     * Rows whose top lies above paddingTop are partly scrolled off. The last title among them
     * wins, and the scan stops at the first row starting at or below the padding.
     */
    private fun currStickPos(recyclerView: RecyclerView): Int {
        with(recyclerView) {
            var lastTitlePos: Int = -1
            val childCount = recyclerView.childCount
            for (i in 0 until childCount) {
                val child = recyclerView.getChildAt(i)
                if (child.top >= recyclerView.paddingTop) {
                    break
                }
                val childAdapterPosition = recyclerView.getChildAdapterPosition(child)
                if (isTitle(childAdapterPosition)) {
                    lastTitlePos = childAdapterPosition
                }
            }
            if (lastTitlePos != -1) return lastTitlePos
            // No title above the top edge: search backwards from the first visible item
            val childAdapterPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0))
            for (i in childAdapterPosition - 1 downTo 0) {
                if (isTitle(i)) {
                    return i
                }
            }
            return lastTitlePos
        }
    }
 
 
    private fun nextStickHolder(recyclerView: RecyclerView, position: Int): RecyclerView.ViewHolder? {
        with(recyclerView) {
            val childCount = recyclerView.childCount
            // With only one row on screen, there is no other title that could push against the
            // header.
            if (childCount == 1) return null
            for (i in 0..childCount - 1) {
                val child = recyclerView.getChildAt(i)
                val childAdapterPosition = recyclerView.getChildAdapterPosition(child)
                // Returns the first title after the pinned position, in on-screen child order.
                if (isTitle(childAdapterPosition) && childAdapterPosition > position) {
                    return recyclerView.getChildViewHolder(child)
                }
            }
            return null
        }
    }
}
