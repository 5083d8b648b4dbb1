/*
 * Bottom sheet for choosing between two payment types, WX and ZFB, and confirming with a pay
 * button. One shared click listener routes taps by view id. The two rows change the selection, the
 * close icon dismisses, and pay hands the current type to payAction. The choice lives in
 * currentPayType and is mirrored as the selected state of the two check images.
 */
package com.vallatro.proparking.custom.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.lxj.xpopup.core.BottomPopupView
import com.vallatro.proparking.R
import com.vallatro.proparking.custom.staticui.qmui.alpha.QMUIAlphaRelativeLayout
import com.vallatro.proparking.custom.staticui.qmui.alpha.QMUIAlphaTextView

@SuppressLint("ViewConstructor")
class PayTypeDialog(context: Context, payAction: (Int) -> Unit) : BottomPopupView(context) {
    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.iv_close -> dismiss()
            R.id.rl_wx -> setCurrentPayType(WX)
            R.id.rl_zfb -> setCurrentPayType(ZFB)
            // Paying leaves the sheet open; within this class only the close icon dismisses it.
            R.id.tv_pay -> payAction(currentPayType)
        }
    }

    companion object {
        const val WX = 1
        const val ZFB = 2
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_pay_type

    private var currentPayType = WX

    /**
     * Any value other than WX or ZFB is stored but leaves both check images unchanged.
     */
    private fun setCurrentPayType(type: Int) {
        currentPayType = type
        if (type == ZFB) {
            findViewById<ImageView>(R.id.iv_zfb_check).isSelected = true
            findViewById<ImageView>(R.id.iv_wx_check).isSelected = false
        } else if (type == WX) {
            findViewById<ImageView>(R.id.iv_zfb_check).isSelected = false
            findViewById<ImageView>(R.id.iv_wx_check).isSelected = true
        }
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<QMUIAlphaRelativeLayout>(R.id.rl_wx).setOnClickListener(clickListener)
        findViewById<QMUIAlphaRelativeLayout>(R.id.rl_zfb).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(clickListener)
        findViewById<QMUIAlphaTextView>(R.id.tv_pay).setOnClickListener(clickListener)
        setCurrentPayType(WX)
    }
}
