/*
 * Runnable wrapper that calls the activity's successBackAction, used as a dismiss callback.
 */
package com.vallatro.proparking.ui.code

class SuccessBackRunnable(private val activity: CodeEditActivity) : Runnable {
    override fun run() {
        activity.successBackAction()
    }
}
