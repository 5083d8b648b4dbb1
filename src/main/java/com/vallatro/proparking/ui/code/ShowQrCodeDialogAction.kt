/*
 * Shows the qrCodeDialog held by the given CodeSuccessDialog when invoked.
 */
package com.vallatro.proparking.ui.code

class ShowQrCodeDialogAction(private val dialog: CodeEditActivity.CodeSuccessDialog) : () -> Unit {
    override fun invoke() {
        dialog.qrCodeDialog.show()
    }
}
