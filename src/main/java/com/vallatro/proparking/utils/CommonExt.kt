/*
 * Extension helpers for screens: title bar setup, phone number checks and masking, toasts, and
 * pull-to-refresh setup.
 */
package com.vallatro.proparking.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vallatro.proparking.R
import com.vallatro.proparking.custom.MySmartRefreshHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.regex.Pattern

fun Activity.initTitle(title: String = "", lightBar: Boolean = false, padding: Boolean = true) {
    StatusbarUtil.setStatusBarTrans(this, lightBar)
    // The status bar is set for every screen, but only layouts that have a navigation view get
    // title text and a back button that finishes the activity; such layouts must also contain
    // tv_title and iv_back.
    if (null != findViewById<ConstraintLayout>(R.id.navigation)) {
        if (padding) {
            StatusbarUtil.setTitlePadding(this, findViewById(R.id.navigation))
        }
        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.text = title
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }
}

fun String.isPhoneNum(): Boolean {
    if (TextUtils.isEmpty(this)) return false
    // matches() needs the whole string to fit, so only 11 digits starting with 1 pass, for example
    // 13812345678.
    return Pattern.compile("1\\d{10}").matcher(this).matches()
}

fun String.hidePhoneNum(): String {
    if (!this.isPhoneNum()) return this
    // Keeps the first three and last four digits: 13812345678 becomes 138****5678.
    return replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
}

fun String.toast() {
    MToast.t(this)
}

fun SmartRefreshLayout.myAutoRefresh() = autoRefresh(50, 200, 1f, false)

fun SmartRefreshLayout.init(
    context: Context,
    layoutId: Int = R.layout.refresh_header,
    refreshAction: () -> Unit
): SmartRefreshLayout {
    // Load-more and overscroll are off, so only a pull-down refresh triggers refreshAction.
    setEnableLoadMore(false)
    setEnableOverScrollBounce(false)
    setEnableOverScrollDrag(false)
    setHeaderHeight(46f)
    val header = MySmartRefreshHeader(context, layoutId)
    header.setFinishDuration(100)
    setRefreshHeader(header)
    setOnRefreshListener { refreshAction() }
    return this
}
