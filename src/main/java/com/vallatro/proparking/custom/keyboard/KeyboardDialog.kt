/*
 * Shows a bottom popup holding the province keyboard and hands one chosen key to the caller. On
 * creation it wires the inflated CarCodeKeyboard to a KeyboardHelper, which reports each key
 * press.
 */
package com.vallatro.proparking.custom.keyboard

import android.annotation.SuppressLint
import android.content.Context
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.animator.TranslateAnimator
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.vallatro.proparking.R

@SuppressLint("ViewConstructor")
class KeyboardDialog(context: Context, private val onKeyAction: (String) -> Unit) : BottomPopupView(context) {

    override fun getPopupAnimator(): PopupAnimator {
        return TranslateAnimator(popupImplView, PopupAnimation.TranslateFromBottom)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.container_keyboard
    }

    override fun onCreate() {
        super.onCreate()
        val keyboard = findViewById<CarCodeKeyboard>(R.id.keyboardView)
        KeyboardHelper(context, keyboard) {
            if (it.isNotEmpty()) {
                onKeyAction(it)
            }
            // Dismissal runs for every key, so a key that yields an empty string closes the popup
            // without calling onKeyAction.
            this@KeyboardDialog.dismiss()
        }
    }

}
