package com.lxj.xpopup.interfaces;

/** Stand-in for XPopup's XPopupCallback. onBackPressed returning true consumes the back press. */
public interface XPopupCallback {
    void onCreated();

    void onShow();

    void onDismiss();

    boolean onBackPressed();
}
