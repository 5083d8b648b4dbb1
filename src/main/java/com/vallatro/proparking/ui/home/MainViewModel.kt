/*
 * Sends three server requests through fetch, each building a new XWCApi inside its request block.
 * Only the update check keeps its reply, storing it in updateInfo for observers. The GPS and
 * statistics calls have no success block, so their replies go unused here.
 */
package com.vallatro.proparking.ui.home

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.AppUtils
import com.vallatro.proparking.base.BaseViewModel
import com.vallatro.proparking.base.fetch
import com.vallatro.proparking.model.api.XWCApi
import com.vallatro.proparking.model.bean.UpdateInfo
import com.vallatro.proparking.model.bean.XWC

class MainViewModel:BaseViewModel() {

    /**
     * Set only from getUpdateInfo's success block.
     */
    val updateInfo = MutableLiveData<UpdateInfo>()
    fun getUpdateInfo() {
        fetch<UpdateInfo> {
            request {
                //当前app版本名
                val versionName = AppUtils.getAppVersionName()
                XWCApi().getUpdateInfo(versionName)
            }
            success {
                // LiveData's value setter must run on the main thread, so this relies on fetch
                // calling success there.
                updateInfo.value = it
            }
        }
    }
    fun postGpsInfo(province:String,city:String,area:String,deaddress:String,longitude:String,latitude:String) {
        fetch<XWC> {
            request {
                XWCApi().postGpsInfo(province, city, area, deaddress, longitude, latitude)
            }
        }
    }
    fun useStatistics() {
        fetch<XWC> {
            request {
                // No arguments are sent with this request.
                XWCApi().useStatistics()
            }
        }
    }
}
