/*
 * Forwards each string typed in the keyboard dialog to the activity's setCodeLeft.
 */
package com.vallatro.proparking.ui.code

class CodeInputHandler(private val activity: CodeEditActivity) : (String) -> Unit {
    override fun invoke(it: String) {
        activity.setCodeLeft(it)
    }
}
