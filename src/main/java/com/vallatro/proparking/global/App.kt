/*
 * Application subclass that, on start, keeps the application context in a companion property and
 * initializes the utility library and crash reporting.
 */
package com.vallatro.proparking.global

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils
import com.tencent.bugly.crashreport.CrashReport
import kotlin.properties.Delegates

class App : Application() {

    companion object {
        /**
         * Reading this before onCreate assigns it throws, since notNull has no default.
         */
        var CONTEXT by Delegates.notNull<Context>()
    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = applicationContext
        Utils.init(this)
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
    }

}
