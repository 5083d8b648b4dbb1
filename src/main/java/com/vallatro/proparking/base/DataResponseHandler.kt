/*
 * Holds the optional callbacks that fetch invokes. Each setter stores its lambda in the matching
 * nullable property, and fetch skips any stage left null.
 */
package com.vallatro.proparking.base

import kotlinx.coroutines.CoroutineScope

/**
 * 请求监听
 */
class DataResponseHandler<T> {
    //请求
    var request: (suspend CoroutineScope.() -> T)? = null

    //请求之前
    var before: (() -> Unit)? = null

    //请求之后
    var end: (() -> Unit)? = null

    //请求成功
    var success: ((T) -> Unit)? = null

    //请求错误
    var error: ((T) -> Unit)? = null

    //请求异常
    var exception: ((Throwable) -> Unit)? = null

    /**
     * Each setter replaces any earlier value, so calling one twice keeps only the last lambda.
     */
    fun before(handler: () -> Unit) {
        before = handler
    }

    fun success(handler: (T) -> Unit) {
        success = handler
    }

    fun error(handler: (T) -> Unit) {
        error = handler
    }

    fun exception(handler: (Throwable) -> Unit) {
        exception = handler
    }

    /**
     * The block runs with the launching coroutine's scope as its receiver, and its return value is
     * what fetch dispatches.
     */
    fun request(req: suspend CoroutineScope.() -> T) {
        request = req
    }

    fun end(handler: () -> Unit) {
        end = handler
    }
}
