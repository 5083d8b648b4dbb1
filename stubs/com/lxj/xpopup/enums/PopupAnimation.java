package com.lxj.xpopup.enums;

/** Stand-in for XPopup's PopupAnimation. */
public enum PopupAnimation {
    TranslateFromBottom
}
