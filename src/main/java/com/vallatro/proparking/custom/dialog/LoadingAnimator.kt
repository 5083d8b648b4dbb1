/*
 * Popup animator that shows its target at full opacity with no animation and fades it to
 * transparent on dismiss, using a fast-out-slow-in curve.
 */
package com.vallatro.proparking.custom.dialog

import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.lxj.xpopup.animator.PopupAnimator

class LoadingAnimator(view: View) : PopupAnimator(view) {
    override fun animateShow() {
        targetView.alpha = 1f
    }

    override fun animateDismiss() {
        targetView.animate().alpha(0f).setInterpolator(FastOutSlowInInterpolator()).start()
    }

    override fun initAnimator() {
        targetView.alpha = 1f
    }
}
