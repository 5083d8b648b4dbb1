/*
 * Runnable that shows the activity's successDialog, run after the loading popup has been
 * dismissed.
 */
package com.vallatro.proparking.ui.code

class ShowSuccessDialogRunnable(private val activity: CodeEditActivity) : Runnable {
    override fun run() {
        activity.successDialog.show()
    }
}
