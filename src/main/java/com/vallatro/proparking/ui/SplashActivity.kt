/*
 * Waits two seconds on the main thread, then opens the login screen if the stored token is empty,
 * or the main screen otherwise, and closes itself. The delayed routing is the only work it does,
 * and it has no layout of its own.
 */
package com.vallatro.proparking.ui

import android.content.Intent
import android.os.Handler
import android.os.Looper

import com.vallatro.proparking.base.BaseActivity
import com.vallatro.proparking.model.UserRepository
import com.vallatro.proparking.ui.home.MainActivity
import com.vallatro.proparking.ui.login.LoginActivity

class SplashActivity : BaseActivity() {
    /**
     * The handler is created lazily on first use in initData. It is bound to the main looper, so
     * the routing block runs on the UI thread.
     */
    private val handler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    override fun getLayoutResId(): Int {
        return 0
    }

    override fun initView() {

    }

    override fun initData() {
        handler.postDelayed(
            {
                if (UserRepository.instance.token.isEmpty())
                    startActivity(Intent(this, LoginActivity::class.java))
                else
                    startActivity(Intent(this, MainActivity::class.java))
                // Finishing drops the splash from the back stack, so pressing Back on the next
                // screen does not return here.
                finish()
            }, 2000
        )
    }

    override fun onDestroy() {
        // A screen left within the 2 s routes nowhere.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
