package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.XPopupCallback;

/** Stand-in for the XPopup library's entry point: the Builder gathers the options and hands them to the popup. */
public class XPopup {
    /** How long show and dismiss animations run, in ms. */
    public static final int ANIMATION_DURATION = 300;

    public static class Builder {
        public boolean touchOutside = true, backPressed = true, shadowBg = true;
        public XPopupCallback callback;

        public Builder(Context context) {
        }

        public Builder dismissOnTouchOutside(boolean dismiss) {
            touchOutside = dismiss;
            return this;
        }

        public Builder dismissOnBackPressed(boolean dismiss) {
            backPressed = dismiss;
            return this;
        }

        public Builder hasShadowBg(boolean hasShadowBg) {
            shadowBg = hasShadowBg;
            return this;
        }

        public Builder setPopupCallback(XPopupCallback callback) {
            this.callback = callback;
            return this;
        }

        /** Popups here never move up with the soft keyboard. */
        public Builder moveUpToKeyboard(boolean moveUp) {
            return this;
        }

        /** Popups here are never dragged. */
        public Builder enableDrag(boolean enable) {
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.popupInfo = this;
            return popup;
        }
    }
}
