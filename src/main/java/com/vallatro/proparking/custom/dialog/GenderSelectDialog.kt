/*
 * Bottom sheet that slides up from the bottom with two gender choices. Tapping either choice
 * passes a code and label pair to genderSelectAction and then closes the sheet.
 */
package com.vallatro.proparking.custom.dialog

import android.annotation.SuppressLint
import android.content.Context
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.animator.TranslateAnimator
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.vallatro.proparking.R
import com.vallatro.proparking.custom.staticui.qmui.alpha.QMUIAlphaTextView

@SuppressLint("ViewConstructor")
class GenderSelectDialog(context: Context, val genderSelectAction: ((Pair<Int, String>) -> Unit)) :
    BottomPopupView(context) {

    override fun getPopupAnimator(): PopupAnimator {
        // Replaces the default animation with a translation in from the bottom edge.
        return TranslateAnimator(popupImplView, PopupAnimation.TranslateFromBottom)
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_gender_select

    override fun onCreate() {
        super.onCreate()
        findViewById<QMUIAlphaTextView>(R.id.male).setOnClickListener {
            // Male is reported as code 1 and female, below, as code 2, each paired with its
            // display label.
            genderSelectAction(1 to "男")
            dismiss()
        }
        findViewById<QMUIAlphaTextView>(R.id.female).setOnClickListener {
            genderSelectAction(2 to "女")
            dismiss()
        }
    }
}
