package com.vallatro.proparking.utils

import android.app.Activity
import android.app.Application
import android.util.DisplayMetrics

/** Scales the density so that the layouts' design width (360dp) fills the screen width. */
object ScreenAdaptUtil {
    private const val DESIGN_WIDTH_DP = 360f
    private var sysDensity = 0f
    private var sysScaledDensity = 0f

    fun setCustomDensity(activity: Activity, application: Application) {
        val appDm = application.resources.displayMetrics
        if (sysDensity == 0f) {
            sysDensity = appDm.density
            sysScaledDensity = appDm.scaledDensity
        }
        val density = appDm.widthPixels / DESIGN_WIDTH_DP
        val scaledDensity = density * (sysScaledDensity / sysDensity)
        val dpi = (DisplayMetrics.DENSITY_DEFAULT * density).toInt()
        for (dm in listOf(appDm, activity.resources.displayMetrics)) {
            dm.density = density
            dm.scaledDensity = scaledDensity
            dm.densityDpi = dpi
        }
    }
}
