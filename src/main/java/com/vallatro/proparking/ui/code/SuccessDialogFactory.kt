/*
 * Builds the activity's inner CodeSuccessDialog as an XPopup custom popup, with
 * SuccessPopupCallback attached to handle its back press.
 */
package com.vallatro.proparking.ui.code

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

class SuccessDialogFactory(private val activity: CodeEditActivity) : () -> BasePopupView {
    override fun invoke(): BasePopupView {
        return XPopup.Builder(activity).setPopupCallback(SuccessPopupCallback(activity))
            .asCustom(activity.CodeSuccessDialog())
    }
}
