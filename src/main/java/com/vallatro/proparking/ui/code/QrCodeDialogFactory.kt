package com.vallatro.proparking.ui.code

import com.vallatro.proparking.custom.dialog.QrCodeDialog

class QrCodeDialogFactory(private val activity: CodeEditActivity) : () -> QrCodeDialog {
    override fun invoke(): QrCodeDialog {
        // The cast fails at runtime unless vm is a CodeEditViewModel.
        return QrCodeDialog(activity, (activity.vm as CodeEditViewModel).qrUrl)
    }
}
