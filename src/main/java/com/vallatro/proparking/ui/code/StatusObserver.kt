/*
 * Maps each Status update to the loading popup and toasts: LOADING shows the popup, while SUCCESS,
 * ERROR and NONE dismiss it and report a message, which is optional for SUCCESS and ERROR.
 */
package com.vallatro.proparking.ui.code

import androidx.lifecycle.Observer
import com.vallatro.proparking.custom.dialog.Status
import com.vallatro.proparking.utils.toast

class StatusObserver(private val activity: CodeEditActivity) : Observer<Status> {
    override fun onChanged(value: Status) {
        when (value.status) {
            //加载成功
            Status.SUCCESS -> {
                value.message?.let { toast(it) }
                // The success dialog is shown from the dismissWith callback, so it appears only
                // after the loading popup has closed.
                activity.loadingPop.dismissWith(ShowSuccessDialogRunnable(activity))
            }
            //加载失败
            Status.ERROR -> {
                activity.loadingPop.dismiss()
                value.message?.let { toast(it) }
            }
            //正在加载
            Status.LOADING -> {
                activity.loadingPop.show()
            }
            //未知错误
            Status.NONE -> {
                activity.loadingPop.dismiss()
                toast("发生了未知错误")
            }
        }
    }
}
