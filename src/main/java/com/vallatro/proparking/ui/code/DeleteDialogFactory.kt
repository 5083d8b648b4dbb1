/*
 * Creates a confirm-only CenterHintDialog whose confirm button runs DeleteConfirmHandler, which
 * starts deleting the current code.
 */
package com.vallatro.proparking.ui.code

import com.vallatro.proparking.custom.dialog.CenterHintDialog

class DeleteDialogFactory(private val activity: CodeEditActivity) : () -> CenterHintDialog {
    override fun invoke(): CenterHintDialog {
        return CenterHintDialog(
            context = activity,
            onlyConfirm = true,
            confirmAction = DeleteConfirmHandler(activity)
        )
    }
}
