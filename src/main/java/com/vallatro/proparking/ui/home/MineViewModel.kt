/*
 * Exposes the user's info and a QR URL as LiveData. Each getter starts a fetch whose request
 * result, on success, is written into the matching field, so observers update only after a caller
 * triggers the load.
 */
package com.vallatro.proparking.ui.home

import androidx.lifecycle.MutableLiveData
import com.vallatro.proparking.base.BaseViewModel
import com.vallatro.proparking.base.fetch
import com.vallatro.proparking.model.UserRepository
import com.vallatro.proparking.model.api.XWCApi
import com.vallatro.proparking.model.bean.QrInfo
import com.vallatro.proparking.model.bean.UserInfo

class MineViewModel : BaseViewModel() {

    val userInfo = MutableLiveData<UserInfo>()
    val qrUrl = MutableLiveData<String>()

    fun getUserInfo() {
        fetch<UserInfo> {
            request { UserRepository.instance.getUserInfo() }
            success { userInfo.value = it }
        }
    }

    fun getQrInfo() {
        fetch<QrInfo> {
            request { XWCApi().getQrInfo() }
            // Only the qrurl string of the QrInfo is kept; the rest of the response is dropped.
            success { qrUrl.value = it.qrurl }
        }
    }


}
