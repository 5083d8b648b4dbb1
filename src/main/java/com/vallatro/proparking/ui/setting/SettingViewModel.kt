/*
 * Runs the logout and update-check requests through the base fetch builder and posts each outcome
 * to LiveData for observers.
 */
package com.vallatro.proparking.ui.setting

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.AppUtils
import com.vallatro.proparking.base.BaseViewModel
import com.vallatro.proparking.base.fetch
import com.vallatro.proparking.model.UserRepository
import com.vallatro.proparking.model.api.XWCApi
import com.vallatro.proparking.model.bean.UpdateInfo

class SettingViewModel : BaseViewModel() {

    /**
     * Set to true only when logout succeeds; the error and exception paths both post false.
     */
    val logoutResult = MutableLiveData<Boolean>()
    val updateInfo = MutableLiveData<UpdateInfo>()

    fun logout() {
        fetch {
            request { UserRepository.instance.logout() }
            success { logoutResult.value = true }
            error { logoutResult.value = false }
            exception { logoutResult.value = false }
        }
    }

    fun getUpdateInfo() {
        fetch {
            // Sends the installed app's version name; only the success handler writes updateInfo.
            request { XWCApi().getUpdateInfo(AppUtils.getAppVersionName()) }
            success { updateInfo.value = it }
        }
    }

}
