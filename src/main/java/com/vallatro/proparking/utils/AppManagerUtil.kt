package com.vallatro.proparking.utils

import android.app.Activity
import android.content.Context
import android.os.Process

/** Keeps the open activities so that all of them can be finished at once. */
class AppManagerUtil private constructor() {
    private val activities = mutableListOf<Activity>()

    fun attachActivity(activity: Activity) {
        activities.add(activity)
    }

    fun detachActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun finishAllActivity() {
        activities.toList().forEach { if (!it.isFinishing) it.finish() }
        activities.clear()
    }

    /** Finishes every tracked activity, then ends the app's process. */
    fun AppExit(context: Context) {
        finishAllActivity()
        Process.killProcess(Process.myPid())
    }

    companion object {
        private val instance by lazy { AppManagerUtil() }
        fun instance() = instance
    }
}
