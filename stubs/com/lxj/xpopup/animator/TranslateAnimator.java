/*
 * PopupAnimation is ignored; the view slides up from one window height below, and back down on
 * dismiss.
 */
package com.lxj.xpopup.animator;

import android.view.View;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.util.XPopupUtils;

/** Stand-in for XPopup's TranslateAnimator; PopupAnimation holds only the direction used here, from the bottom. */
public class TranslateAnimator extends PopupAnimator {
    private float startY;

    public TranslateAnimator(View target, PopupAnimation animation) {
        super(target);
    }

    @Override
    public void initAnimator() {
        startY = XPopupUtils.getWindowHeight(targetView.getContext());
        targetView.setTranslationY(startY);
    }

    @Override
    public void animateShow() {
        targetView.animate().translationY(0).setDuration(XPopup.ANIMATION_DURATION).start();
    }

    @Override
    public void animateDismiss() {
        targetView.animate().translationY(startY).setDuration(XPopup.ANIMATION_DURATION).start();
    }
}
