/*
 * Runs the activity's changeClickListener on confirm; if that listener is null, confirming does
 * nothing.
 */
package com.vallatro.proparking.ui.code

import com.vallatro.proparking.custom.dialog.CenterHintDialog

class ConfirmClickHandler(private val activity: CodeEditActivity) : (CenterHintDialog) -> Unit {
    override fun invoke(it: CenterHintDialog) {
        activity.changeClickListener?.invoke()
    }
}
