/*
 * Centered loading popup that shows a gray spinning ProgressDrawable and uses LoadingAnimator for
 * an instant show and a fade-out dismiss. The drawable is created once and attached to the image
 * view in onCreate. It is started on create and on each show, and stopped when the view leaves the
 * window.
 */
package com.vallatro.proparking.custom.dialog

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.core.CenterPopupView
import com.vallatro.proparking.R
import com.scwang.smart.drawable.ProgressDrawable

class LoadingDialog(context: Context) : CenterPopupView(context) {
    private val progressDrawable: ProgressDrawable

    init {
        progressDrawable = ProgressDrawable().apply {
            setColor(Color.parseColor("#5d5d5d"))
        }
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.iv).setImageDrawable(progressDrawable)
        progressDrawable.start()
    }

    override fun getPopupAnimator(): PopupAnimator {
        // The animation target is this whole popup view, not only its inner content view.
        return  LoadingAnimator(this)
    }

    override fun onShow() {
        super.onShow()
        progressDrawable.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        progressDrawable.stop()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_loading
    }
}
