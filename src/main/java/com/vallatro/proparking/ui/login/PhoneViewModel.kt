/*
 * Changes the user's phone number in two steps: getCode stores the tsid returned with a
 * verification code, then changePhone sends it with the user's code and posts the outcome to
 * changePhoneResult.
 */
package com.vallatro.proparking.ui.login

import androidx.lifecycle.MutableLiveData
import com.vallatro.proparking.base.BaseViewModel
import com.vallatro.proparking.base.fetch
import com.vallatro.proparking.model.UserRepository
import com.vallatro.proparking.model.bean.CheckCode
import com.vallatro.proparking.model.bean.XWC

class PhoneViewModel : BaseViewModel() {
    /**
     * Set only by a successful getCode; until then changePhone sends it empty.
     */
    var curTsid: String = ""

    /**
     * Pair of success flag and the message to show.
     */
    val changePhoneResult = MutableLiveData<Pair<Boolean,String>>()

    fun getCode(phoneNo: String) {
        fetch<CheckCode> {
            request { UserRepository.instance.getCheckCode(phoneNo) }
            success {
                curTsid = it.tsid!!
            }
        }
    }

    fun changePhone(code: String) {
        fetch<XWC> {
            request { UserRepository.instance.changePhone(curTsid, code) }
            success {
                changePhoneResult.value = true to "成功"
            }

            error {
                // Result 3, for example, gives the wrong-code message; unmatched values give
                // unknown error.
                val msg = when (it.result) {
                    2 -> "系统错误"
                    3 -> "验证码不正确"
                    4 -> "该手机号已被绑定"
                    else -> "未知错误"
                }
                changePhoneResult.value = false to msg
            }
            exception {
                changePhoneResult.value = false  to "未知错误"
            }
        }
    }
}
