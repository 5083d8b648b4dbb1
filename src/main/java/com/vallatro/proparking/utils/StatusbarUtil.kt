package com.vallatro.proparking.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

object StatusbarUtil {

    /** Transparent status bar with the content drawn under it; dark icons when [lightBar]. */
    fun setStatusBarTrans(activity: Activity, lightBar: Boolean) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (lightBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.decorView.systemUiVisibility = flags
    }

    /** Moves the view's content below the status bar; a fixed height grows by the same amount. */
    fun setTitlePadding(context: Context?, view: View) {
        val h = getStatusBarHeight(context ?: view.context)
        view.layoutParams?.let { if (it.height > 0) it.height += h }
        view.setPadding(view.paddingLeft, view.paddingTop + h, view.paddingRight, view.paddingBottom)
    }

    /** Puts a status-bar-high view of [color] at the top of [group]. */
    fun setFakeStatusView(activity: Activity, group: ViewGroup, color: Int) {
        val fake = View(activity)
        fake.setBackgroundColor(color)
        group.addView(fake, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)))
    }

    private fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
