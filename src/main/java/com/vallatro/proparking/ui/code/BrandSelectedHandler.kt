/*
 * Applies a chosen brand pair to the edit screen: the first value becomes the brand_left label
 * text, and the second is stored as the activity's brandId.
 */
package com.vallatro.proparking.ui.code

import com.vallatro.proparking.custom.ArrayRightTextView
import com.vallatro.proparking.R

class BrandSelectedHandler(private val activity: CodeEditActivity) :
    (Pair<String, String>) -> Unit {
    override fun invoke(it: Pair<String, String>) {
        val tvBrandLeft = activity.findViewById<ArrayRightTextView>(R.id.brand_left)
        tvBrandLeft.setText(it.first)
        activity.brandId = it.second
    }
}
