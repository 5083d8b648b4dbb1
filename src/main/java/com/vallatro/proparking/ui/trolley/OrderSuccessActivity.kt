/*
 * Shows the order-success screen from activity_order_success with two exits. The left text opens
 * HelpActivity on top of this screen, and the right text starts MainActivity and closes this one.
 */
package com.vallatro.proparking.ui.trolley

import android.content.Intent
import com.vallatro.proparking.R
import com.vallatro.proparking.base.BaseActivity
import com.vallatro.proparking.custom.staticui.qmui.alpha.QMUIAlphaTextView
import com.vallatro.proparking.ui.home.MainActivity
import com.vallatro.proparking.ui.setting.HelpActivity
import com.vallatro.proparking.utils.initTitle

class OrderSuccessActivity : BaseActivity() {

    override fun initView() {
        // title keeps its default, only the two flags are passed
        initTitle(lightBar = false, padding = true)

        findViewById<QMUIAlphaTextView>(R.id.tv_left).setOnClickListener {
            // This screen is not finished here, so returning from help lands back on the success
            // page.
            startActivity(Intent(this, HelpActivity::class.java))
        }

        findViewById<QMUIAlphaTextView>(R.id.tv_right).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            // Finishing removes the success page, so pressing Back later does not return to it.
            finish()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_order_success
    }

    override fun initData() {

    }

}
