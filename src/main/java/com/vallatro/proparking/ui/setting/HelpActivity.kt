/*
 * Shows the help layout with a transparent status bar, gives the back arrow title padding through
 * StatusbarUtil, and closes the screen when that arrow is tapped; initData loads nothing.
 */
package com.vallatro.proparking.ui.setting

import android.widget.ImageView
import com.vallatro.proparking.R
import com.vallatro.proparking.base.BaseActivity
import com.vallatro.proparking.utils.StatusbarUtil

class HelpActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_help
    }

    override fun initView() {
        StatusbarUtil.setStatusBarTrans(this, false)
        StatusbarUtil.setTitlePadding(this, findViewById<ImageView>(R.id.iv_back))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

    }

    override fun initData() {

    }
}
