/*
 * Exposes LiveData that screens observe for errors and loading status. It also provides a helper
 * that runs suspend blocks inside a child coroutine scope with try, catch and finally stages. Each
 * caught error is published to mException before it is handed to catchBlock.
 */
package com.vallatro.proparking.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.vallatro.proparking.custom.dialog.Status
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

open class BaseViewModel : ViewModel() {
    val mException = MutableLiveData<Throwable>()
    val mLoadingLiveData = MutableLiveData<Status>()

    /**
     * Because of the coroutineScope wrapper, the call returns only after any coroutines started
     * inside the blocks have finished.
     */
    internal suspend fun tryCatch(
        tryBlock: suspend CoroutineScope.() -> Unit,
        catchBlock: suspend CoroutineScope.(Throwable) -> Unit,
        finallyBlock: suspend CoroutineScope.() -> Unit,
        handleCancellationExceptionManually: Boolean = false
    ) {
        coroutineScope {
            try {
                tryBlock()
            } catch (e: Throwable) {
                // By default cancellation is rethrown so the enclosing coroutine still stops;
                // passing true treats it like any other error. Either way finallyBlock runs, even
                // if catchBlock throws. Setting mException.value requires the main thread.
                if (e is CancellationException && !handleCancellationExceptionManually) {
                    //如果捕获的是CancellationException
                    //并且不让它自动处理异常的话
                    //就把它throw出去，但是还是会执行finallyBlock
                    throw e
                } else {
                    //发布异常并交给catchBlock处理
                    mException.value = e
                    catchBlock(e)
                }
            } finally {
                //无论在上述block内发生任何异常都会在执行该finally代码段
                finallyBlock()
            }
        }
    }

}
