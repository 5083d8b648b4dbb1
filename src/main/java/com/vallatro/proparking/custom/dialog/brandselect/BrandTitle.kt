/*
 * A letter header row whose item type is always TITLE.
 */
package com.vallatro.proparking.custom.dialog.brandselect

import com.chad.library.adapter.base.entity.MultiItemEntity

class BrandTitle(val title: String) : MultiItemEntity {
    override fun getItemType(): Int {
        return TITLE
    }

}
