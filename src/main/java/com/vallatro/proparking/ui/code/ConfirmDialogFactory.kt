/*
 * Creates a confirm-only CenterHintDialog whose confirm button runs ConfirmClickHandler, so the
 * activity's changeClickListener decides what confirming does.
 */
package com.vallatro.proparking.ui.code

import com.vallatro.proparking.custom.dialog.CenterHintDialog

class ConfirmDialogFactory(private val activity: CodeEditActivity) : () -> CenterHintDialog {
    override fun invoke(): CenterHintDialog {
        return CenterHintDialog(
            context = activity,
            onlyConfirm = true,
            confirmAction = ConfirmClickHandler(activity)
        )
    }
}
