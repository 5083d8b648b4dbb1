/*
 * Holds three executors, one each for disk, network and main-thread work, handed out through
 * getters; getInstance returns one shared instance that is built lazily on the first call.
 */
package com.vallatro.proparking.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

open class AppExecutors(private val diskIO: Executor, private val networkIO: Executor, private val mainThread: Executor) {

    /**
     * Defaults: one disk thread, so disk tasks run in the order they are submitted; three network
     * threads; and posting to the main looper.
     */
    constructor() : this(
        Executors.newSingleThreadExecutor(),
        Executors.newFixedThreadPool(3),
        MainThreadExecutor()
    )

    fun diskIO(): Executor = diskIO

    fun networkIO(): Executor = networkIO

    fun mainThread(): Executor = mainThread

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }

    companion object {
        private val lazyInstance: AppExecutors by lazy { AppExecutors() }
        fun getInstance(): AppExecutors = lazyInstance
    }
}
