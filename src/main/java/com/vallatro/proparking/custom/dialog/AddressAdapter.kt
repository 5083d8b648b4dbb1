/*
 * Renders each address entry as a list row built in code, with no layout resource.
 * onCreateDefViewHolder creates one full-width TextView per row, and convert fills it with the
 * entry's label.
 */
package com.vallatro.proparking.custom.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Passing null to the base adapter starts it with no data, and the dialog fills it later through
 * replaceData.
 */
@SuppressLint("NewApi")
class AddressAdapter : BaseQuickAdapter<AddressBean, BaseViewHolder>(null) {
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val itemV = TextView(parent.context)
        itemV.apply {
            gravity = Gravity.CENTER_VERTICAL
            val typedValue = TypedValue()
            // Resolves the theme's selectableItemBackground so that rows show the standard touch
            // feedback, and the true flag follows references through to the final resource id.
            if (context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)) {
                background = parent.context.getDrawable(typedValue.resourceId)
            } else {
                setBackgroundDrawable(parent.context.getDrawable(typedValue.resourceId))
            }
            setTextColor(Color.parseColor("#333333"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The padding is 30dp on the left and 20dp on the right, with 10dp above and below.
            setPadding(
                SizeUtils.dp2px(30f),
                SizeUtils.dp2px(10f),
                SizeUtils.dp2px(20f),
                SizeUtils.dp2px(10f)
            )
        }
        return BaseViewHolder(itemV)
    }

    /**
     * Only the label is shown, while value and next stay in the bean for the dialog's click
     * handling.
     */
    override fun convert(holder: BaseViewHolder, item: AddressBean) {
        (holder.itemView as TextView).text = item.label
    }

}
