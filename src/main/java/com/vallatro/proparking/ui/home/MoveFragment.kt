/*
 * Shows two actions: a button that opens the trolley screen, and a scan icon that first asks for
 * camera permission and opens the scan screen only once it is granted. Both views share one click
 * listener that dispatches on view id. When the user is sent to the app's settings page and comes
 * back, the permission check runs again, so the request is retried after each settings visit.
 */
package com.vallatro.proparking.ui.home

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import com.vallatro.proparking.R
import com.vallatro.proparking.base.BaseFragment
import com.vallatro.proparking.custom.staticui.qmui.alpha.QMUIAlphaTextView
import com.vallatro.proparking.ui.code.ScanActivity
import com.vallatro.proparking.ui.trolley.TrolleyActivity
import com.vallatro.proparking.utils.toast
import com.vallatro.proparking.utils.xpermission.PermissionListener
import com.vallatro.proparking.utils.xpermission.Permissions
import com.vallatro.proparking.utils.xpermission.XPermission

/**
 * 搬车Fragment
 */
class MoveFragment : BaseFragment() {

    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.iv_scan -> checkPermissions()  //扫描二维码
            // activity?.let skips the launch when the fragment has no activity.
            R.id.tv_get -> activity?.let { act -> startActivity(Intent(act, TrolleyActivity::class.java)) }
        }
    }

    //申请获取相机权限
    private fun checkPermissions() {
        val permission = XPermission(activity)
        permission.permissions(*Permissions.CAMERA)
            .request(object : PermissionListener {
                override fun onSucceed() {
                    activity?.let { act -> startActivity(Intent(act, ScanActivity::class.java)) }
                }

                override fun onRefusedPermission(permissions: Array<out String>?) {
                    toast("APP需要拍照权限才能扫码")
                }

                // Builds an intent for this app's own details page in system settings, identified
                // by a package URI built from the activity's package name.
                override fun tryToOpenSetting(permission: String?): Intent {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", activity!!.packageName, null)
                    intent.data = uri
                    return intent
                }

                override fun onRefusedSetting() {
                    toast("APP需要拍照权限才能扫码")
                }

                // Calling checkPermissions again re-checks the camera permission on return from
                // settings.
                override fun onSettingResult() {
                    checkPermissions()
                }
            })
    }

    override fun getLayoutResId() = R.layout.fragment_move

    override fun initData() {
    }

    /**
     * view!! requires the fragment's view to exist when this runs; a null view throws.
     */
    override fun initView() {
        view!!.findViewById<QMUIAlphaTextView>(R.id.tv_get).run {
            setChangeAlphaWhenPress(true)
            setOnClickListener(clickListener)
        }
        view!!.findViewById<ImageView>(R.id.iv_scan).run {
            setOnClickListener(clickListener)
        }
    }

}
