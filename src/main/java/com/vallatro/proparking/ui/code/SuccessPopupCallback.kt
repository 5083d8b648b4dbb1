/*
 * Popup callback for the success dialog that acts only on back press.
 */
package com.vallatro.proparking.ui.code

import com.lxj.xpopup.interfaces.XPopupCallback

class SuccessPopupCallback(private val activity: CodeEditActivity) : XPopupCallback {
    override fun onShow() {

    }

    override fun onDismiss() {

    }

    /**
     * Runs successBackAction and returns true, which consumes the back press.
     */
    override fun onBackPressed(): Boolean {
        activity.successBackAction()
        return true
    }

    override fun onCreated() {

    }
}
