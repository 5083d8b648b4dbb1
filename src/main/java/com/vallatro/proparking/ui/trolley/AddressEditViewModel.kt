/*
 * Sends address add, update and delete requests through ShopRepository.instance and reports their
 * progress on mLoadingLiveData as a Status. Each method passes its arguments unchanged to the
 * matching repository call inside fetch. Each sets Status.loading() in before, a fixed success or
 * error message in the outcome blocks, and Status.none() in end. The error and exception blocks
 * set the same message, so observers cannot tell the two kinds of failure apart.
 */
package com.vallatro.proparking.ui.trolley

import com.vallatro.proparking.base.BaseViewModel
import com.vallatro.proparking.base.fetch
import com.vallatro.proparking.custom.dialog.Status
import com.vallatro.proparking.model.ShopRepository

/**
 * Declares no fields; the only state it touches is mLoadingLiveData, which is not declared here.
 */
class AddressEditViewModel : BaseViewModel() {

    fun addAddress(recname: String, mono: String, province: String, city: String, area: String, pkcode: String, deaddress: String) {
        fetch {
            request { ShopRepository.instance.addAddress(recname, mono, province, city, area, pkcode, deaddress) }
            before { mLoadingLiveData.value = Status.loading() }
            success { mLoadingLiveData.value = Status.success("修改成功") }
            error { mLoadingLiveData.value = Status.error("修改失败") }
            exception { mLoadingLiveData.value = Status.error("修改失败") }
            // The end block writes the same LiveData as success and error, so observers should
            // react to each change rather than read a later value.
            end { mLoadingLiveData.value = Status.none() }
        }
    }

    /**
     * sid picks the address to change; the other seven values go to the repository in the same
     * order addAddress uses.
     */
    fun updateAddress(sid: String, recname: String, mono: String, province: String, city: String, area: String, pkcode: String, deaddress: String) {
        fetch {
            request { ShopRepository.instance.updateAddress(sid, recname, mono, province, city, area, pkcode, deaddress) }
            before { mLoadingLiveData.value = Status.loading() }
            success { mLoadingLiveData.value = Status.success("更新成功") }
            error { mLoadingLiveData.value = Status.error("更新失败") }
            exception { mLoadingLiveData.value = Status.error("更新失败") }
            end { mLoadingLiveData.value = Status.none() }
        }
    }

    /**
     * Needs only sid, and reports through the same loading, outcome and reset sequence as the
     * other two methods.
     */
    fun delAddress(sid: String) {
        fetch {
            request { ShopRepository.instance.delAddress(sid) }
            before { mLoadingLiveData.value = Status.loading() }
            success { mLoadingLiveData.value = Status.success("删除成功") }
            error { mLoadingLiveData.value = Status.error("删除失败") }
            exception { mLoadingLiveData.value = Status.error("删除失败") }
            end { mLoadingLiveData.value = Status.none() }
        }
    }
}
