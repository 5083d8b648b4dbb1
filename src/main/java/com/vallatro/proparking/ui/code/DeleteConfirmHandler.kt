/*
 * On confirm, asks the view model to delete the code identified by the activity's codeInfo.pkcode.
 */
package com.vallatro.proparking.ui.code

import com.vallatro.proparking.custom.dialog.CenterHintDialog

class DeleteConfirmHandler(private val activity: CodeEditActivity) : (CenterHintDialog) -> Unit {
    override fun invoke(it: CenterHintDialog) {
        activity.vm.delCode(activity.codeInfo.pkcode)
    }
}
