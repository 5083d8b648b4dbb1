/*
 * Property delegate that builds a popup on its first read and wraps it through XPopup.Builder with
 * the outside-touch, back-press and shadow options. Every later read returns that same instance.
 */
package com.vallatro.proparking.custom.dialog

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import kotlin.reflect.KProperty

class DialogDelegate<T : BasePopupView> internal constructor(
    private val hasBg: Boolean = false,
    private val cancelable: Boolean = true,
    private var initializer: (() -> T)?
) {

    private var customPop: T? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // Build the popup on first access and wrap it with the XPopup options
        if (customPop == null) {
            customPop = initializer!!()
            // Cleared after the single use so the lambda and whatever it captures can be released.
            initializer = null
            customPop = XPopup.Builder(customPop!!.context)
                .dismissOnTouchOutside(cancelable)
                .dismissOnBackPressed(cancelable)
                .hasShadowBg(hasBg)
                .asCustom(customPop!!) as T
        }
        return customPop!!
    }
}
