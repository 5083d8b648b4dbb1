package com.vallatro.proparking.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.vallatro.proparking.global.App

object MToast {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /** Shows a short toast; calls from other threads are posted to the main thread. */
    fun t(msg: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.CONTEXT, msg, Toast.LENGTH_SHORT).show()
        } else {
            handler.post { t(msg) }
        }
    }
}

fun toast(msg: String) = MToast.t(msg)
