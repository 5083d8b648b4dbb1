/*
 * Holds the login screen's state. It fetches update info and an SMS verification code, then logs
 * in with the transaction id saved from that code request. Results go out through LiveData for the
 * screen to observe. login should run after getCheckCode succeeds, because curTsid starts empty
 * and is set only in that success callback.
 */
package com.vallatro.proparking.ui.login

import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.AppUtils
import com.vallatro.proparking.base.BaseViewModel
import com.vallatro.proparking.base.fetch
import com.vallatro.proparking.model.UserRepository
import com.vallatro.proparking.model.api.XWCApi
import com.vallatro.proparking.model.bean.CheckCode
import com.vallatro.proparking.model.bean.UpdateInfo

class LoginViewModel : BaseViewModel() {

    /** 当前请求验证码接口的交易号 */
    var curTsid = ""
    val updateInfo = MutableLiveData<UpdateInfo>()
    val loginResult = MutableLiveData<Boolean>()
    private val userRepo = UserRepository.instance

    // 协议基本版本是否同意版本一致
    val isPolicyAgree: Boolean
        get() = userRepo.policyAgreedVersion == AppUtils.getAppVersionName()

    /**
     * Storing the running app version here makes isPolicyAgree true until the version name
     * changes.
     */
    fun updateVersionInSp(version: String) {
        userRepo.policyAgreedVersion = version
    }

    fun getUpdateInfo() {
        fetch {
            request { XWCApi().getUpdateInfo(AppUtils.getAppVersionName()) }
            success { updateInfo.value = it }
        }
    }

    /**
     * 获取验证码
     * @param phoneNo 手机号
     */
    fun getCheckCode(phoneNo: String) {
        fetch<CheckCode> {
            request { UserRepository.instance.getCheckCode(phoneNo) }
            success {
                // Kept so login can send it along with the code the user types.
                curTsid = it.tsid!!
            }
        }
    }

    /**
     * 根据输入的手机号和验证码，进行登陆
     * @param phoneNo 手机号
     * @param code 验证码
     */
    fun login(phoneNo: String, code: String) {
        fetch {
            request { UserRepository.instance.login(phoneNo, curTsid, code) }
            success { loginResult.value = true }
            // Failure posts false, so observers see both outcomes on one LiveData.
            error { loginResult.value = false }
        }
    }
}
