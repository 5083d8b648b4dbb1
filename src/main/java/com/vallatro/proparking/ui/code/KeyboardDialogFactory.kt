/*
 * Builds a KeyboardDialog, and the text entered in it reaches the activity through
 * CodeInputHandler.
 */
package com.vallatro.proparking.ui.code

import com.vallatro.proparking.custom.keyboard.KeyboardDialog

class KeyboardDialogFactory(private val activity: CodeEditActivity) : () -> KeyboardDialog {
    override fun invoke(): KeyboardDialog {
        return KeyboardDialog(activity, CodeInputHandler(activity))
    }
}
