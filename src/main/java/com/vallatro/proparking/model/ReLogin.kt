/*
 * Handles a rejected token by clearing the stored session, closing the tracked activities, showing
 * a toast and opening LoginActivity in a new task. One lazily built instance remembers the token
 * it last handled, so repeated reports within one session act only once.
 */
package com.vallatro.proparking.model

import android.content.Intent
import com.vallatro.proparking.global.App
import com.vallatro.proparking.ui.login.LoginActivity
import com.vallatro.proparking.utils.AppManagerUtil
import com.vallatro.proparking.utils.toast
import kotlin.LazyThreadSafetyMode

class ReLogin {

    private var currentToken=""

    fun tokenError() {
        // handle each expired token only once
        if (currentToken==UserRepository.instance.token){
            return
        }
        UserRepository.instance.logoutClearCache()
        // Copied after clearing: later answers 1 for the same session then find the cleared token.
        currentToken=UserRepository.instance.token
        AppManagerUtil.instance().finishAllActivity()
        "登录信息失效，请重新登录".toast()
        App.CONTEXT.startActivity(Intent().apply {
            setClass(App.CONTEXT, LoginActivity::class.java)
            // The application context is not an activity, so starting an activity from it needs
            // the new-task flag.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    companion object {
        val instance: ReLogin by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ReLogin()
        }
    }



}
