/*
 * Builds a QrCodeDialog for the activity, passing the view model's qrUrl each time it is invoked.
 */
package com.vallatro.proparking.ui.code

import com.vallatro.proparking.custom.dialog.QrCodeDialog

class QrCodeDialogFactory(private val activity: CodeEditActivity) : () -> QrCodeDialog {
    override fun invoke(): QrCodeDialog {
        return QrCodeDialog(activity, activity.vm.qrUrl)
    }
}
