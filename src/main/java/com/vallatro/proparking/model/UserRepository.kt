/*
 * Holds the signed-in user's id, token and phone in SP-backed properties and updates them from api
 * responses. Only a result of 0 changes them: login stores the session, while logout and
 * changePhone clear it. The private constructor leaves the lazy shared instance as the entry
 * point.
 */
package com.vallatro.proparking.model

import com.vallatro.proparking.global.SpKey
import com.vallatro.proparking.model.api.XWCApi
import kotlin.LazyThreadSafetyMode
import unnamed.SP

class UserRepository private constructor(private val api: XWCApi){

    var userid by SP(SpKey.USER_ID, "")
    var token by SP(SpKey.TOKEN, "")
    var phone by SP(SpKey.PHONE, "")
    var ignoreVersion by SP(SpKey.IGNORE,"")
    var policyAgreedVersion by SP(SpKey.POLICY,"")


    /**
     * Leaves ignoreVersion and policyAgreedVersion stored.
     */
    fun logoutClearCache() {
        userid=""
        token=""
        phone=""
    }


    suspend fun getCheckCode(phoneNo: String) = api.getCheckCode(phoneNo)

    /**
     * phoneNo is not sent to the api. It is stored only on success, and a null id or token is
     * saved as an empty string.
     */
    suspend fun login(phoneNo: String, tsid: String, code: String) = api.login(tsid, code).also {
        if (it.result==0){
            userid=it.userid?:""
            token=it.token?:""
            phone=phoneNo
        }
    }

    suspend fun logout() = api.logout().also {
        if (it.result==0){
            logoutClearCache()
        }
    }

    suspend fun getUserInfo() = api.getUserInfo()

    suspend fun changePhone(tsid: String,smsvcode: String) = api.changePhone(tsid,smsvcode).also {
        if (it.result==0){
            logoutClearCache()
        }
    }


    companion object {
        val instance: UserRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UserRepository(XWCApi())
        }
    }

}
