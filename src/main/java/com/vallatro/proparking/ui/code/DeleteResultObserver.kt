/*
 * Reacts to a delete result: on success it shows a toast and runs successBackAction only after the
 * loading popup has finished dismissing; on failure it closes the popup at once.
 */
package com.vallatro.proparking.ui.code

import androidx.lifecycle.Observer
import com.vallatro.proparking.utils.toast

class DeleteResultObserver(private val activity: CodeEditActivity) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value) {
            toast("删除成功")
            activity.loadingPop.dismissWith(SuccessBackRunnable(activity))
        } else {
            activity.loadingPop.dismiss()
            toast("删除失败")
        }
    }
}
