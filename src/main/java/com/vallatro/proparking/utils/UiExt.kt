/*
 * Adds a PaddingItemDecoration built from the four sizes; left and right default to 0.
 */
package com.vallatro.proparking.utils

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.itemPadding(top: Int, bottom: Int, left: Int = 0, right: Int = 0) {
    addItemDecoration(PaddingItemDecoration(top, bottom, left, right))
}
