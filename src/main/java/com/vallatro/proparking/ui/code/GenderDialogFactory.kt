/*
 * Builds a GenderSelectDialog on demand, and the choice made in it is applied to the activity by
 * GenderSelectedHandler.
 */
package com.vallatro.proparking.ui.code

import com.vallatro.proparking.custom.dialog.GenderSelectDialog

class GenderDialogFactory(private val activity: CodeEditActivity) : () -> GenderSelectDialog {
    override fun invoke(): GenderSelectDialog {
        return GenderSelectDialog(activity,GenderSelectedHandler(activity))
    }
}
