/*
 * Launches a request in the ViewModel's coroutine scope and routes the outcome through a
 * caller-configured DataResponseHandler. The order is before, then request, then success, error or
 * token handling; exception runs on any throw, and end always runs last.
 */
@file:JvmName("BaseViewModelKt")

package com.vallatro.proparking.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.vallatro.proparking.model.ReLogin
import com.vallatro.proparking.model.bean.XWC
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 协程请求
 */
fun <T> ViewModel.fetch(dh: DataResponseHandler<T>.() -> Unit): Job {

    return viewModelScope.launch {

        val handler = DataResponseHandler<T>().apply(dh)

        try {

            handler.before?.invoke()

            val data: T? = handler.request?.invoke(this)

            // A null result calls neither success nor error; only end runs.
            data?.let {
                when (it) {
                    is XWC -> {
                        // For XWC results, 0 calls success and 1 calls ReLogin tokenError with no
                        // handler callback. Any other value, such as 2, calls error.
                        when (it.result) {
                            0 -> handler.success?.invoke(it)
                            1 -> ReLogin.instance.tokenError()
                            else -> handler.error?.invoke(it)
                        }
                    }
                    else -> {
                        handler.success?.invoke(it)
                    }
                }
            }

        } catch (e: Throwable) {
            // Throwable is caught here, so cancellation of viewModelScope also reaches the
            // exception callback.
            e.printStackTrace()
            handler.exception?.invoke(e)
        } finally {
            handler.end?.invoke()
        }
    }
}
