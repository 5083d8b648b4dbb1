/*
 * Holds one brand entry; its item type is always COMMON, so the adapter draws it with the brand
 * row layout.
 */
package com.vallatro.proparking.custom.dialog.brandselect

import com.chad.library.adapter.base.entity.MultiItemEntity

const val COMMON = 2
const val TITLE = 1

class BrandItem(
    val zhName: String,
    val enName: String,
    val pyName: String,
    val logo: String,
    val brandid: String,
    val power: String
) : MultiItemEntity {
    override fun getItemType(): Int {
        return COMMON
    }
}
