package com.lxj.xpopup.animator;

import android.view.View;

/** Stand-in for XPopup's PopupAnimator: animates targetView as the popup shows and dismisses. */
public abstract class PopupAnimator {
    public View targetView;

    public PopupAnimator(View target) {
        targetView = target;
    }

    public abstract void initAnimator();

    public abstract void animateShow();

    public abstract void animateDismiss();
}
