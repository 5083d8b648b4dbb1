package com.vallatro.proparking.utils

import android.os.Looper
import android.widget.Toast
import com.vallatro.proparking.global.App

object MToast {
    /** Shows a short toast; calls from other threads are posted to the main thread. */
    fun t(msg: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.CONTEXT, msg, Toast.LENGTH_SHORT).show()
        } else {
            AppExecutors.getInstance().mainThread().execute { t(msg) }
        }
    }
}

fun toast(msg: String) = MToast.t(msg)
