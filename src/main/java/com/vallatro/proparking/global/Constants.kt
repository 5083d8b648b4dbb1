/*
 * Download and picture paths come from the app's external files directories, falling back to a
 * package-named folder under external storage; they read App.CONTEXT, so they need App.onCreate
 * first.
 */
package com.vallatro.proparking.global

import android.os.Environment
import com.blankj.utilcode.util.Utils
import java.io.File

private val APP_PATH = Environment.getExternalStorageDirectory().path + File.separator + Utils.getApp().packageName

val APP_DOWNLOADS: String = App.CONTEXT.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.path
        ?: APP_PATH

val APP_PICS: String = App.CONTEXT.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path
        ?: APP_PATH
