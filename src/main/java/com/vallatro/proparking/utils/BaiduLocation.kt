/*
 * Asks for location permission on behalf of an activity, then gets one high-accuracy location fix
 * and passes it to a callback. start stores the callback and a weak reference to the activity,
 * then checkPermissions makes the request. On success, initialClient builds the client, registers
 * this object as its listener and starts it. The first location received is handed over and the
 * client is stopped. start must run before anything else, because it sets the lateinit fields.
 */
package com.vallatro.proparking.utils

import android.app.Activity
import android.content.Intent
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.vallatro.proparking.utils.xpermission.PermissionListener
import com.vallatro.proparking.utils.xpermission.Permissions
import com.vallatro.proparking.utils.xpermission.XPermission
import java.lang.ref.WeakReference

/**
 * 百度地图定位帮助类
 */
class BaiduLocation : BDAbstractLocationListener() {

    private lateinit var listener: (BDLocation?) -> Unit
    private lateinit var client: LocationClient
    /**
     * Weak, so a pending permission request does not keep the activity alive; each use returns
     * early if the activity has been cleared.
     */
    private lateinit var activityRf: WeakReference<Activity>

    override fun onReceiveLocation(location: BDLocation?) {
        listener(location)
        client.stop()
    }

    fun start(ac: Activity, onGetLocation: (BDLocation?) -> Unit) {
        listener = onGetLocation
        activityRf = WeakReference(ac)
        checkPermissions()
    }

    private fun checkPermissions() {
        if (null == activityRf.get()) return
        XPermission(activityRf.get()).permissions(*Permissions.LOCATION).force(false)
            .request(object : PermissionListener {
                override fun tryToOpenSetting(permission: String?): Intent? = null

                override fun onSettingResult() {
                    // Runs the permission check again after the user returns from settings, so a
                    // grant made there can still reach onSucceed.
                    checkPermissions()
                }

                override fun onRefusedSetting() {
                }

                override fun onSucceed() {
                    initialClient(activityRf.get())
                }

                override fun onRefusedPermission(permissions: Array<out String>?) {
                }
            })
    }

    private fun initialClient(ac: Activity?) {
        if (null == ac) return
        client = LocationClient(ac)
        val option = LocationClientOption()
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy //设置定位模式为高精度
        option.setCoorType("bd09ll") //设置返回经纬度坐标类型，bd09ll：百度经纬度坐标
        option.setOpenGps(true) //设置使用gps
        option.setIsNeedAddress(true) //设置需要地址信息
        option.setIgnoreKillProcess(false) //设置是否当KILL进程时结束定位
        option.isIgnoreCacheException = true //忽略cache异常
        client.setLocOption(option)
        client.registerLocationListener(this)
        client.start()
    }

}
