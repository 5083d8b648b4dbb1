/*
 * Shows a QR code image whose URL arrives through urlLiveData and lets the user save that image to
 * the device. onCreate wires the close and save buttons to one shared listener. It also observes
 * the LiveData, storing each URL in imgUrl and loading it into iv_qr. Saving first requests
 * storage permission through XPermission; when it is granted, downloadImg fetches the
 * original-size file with Glide on an IO coroutine, copies it into APP_PICS and broadcasts a media
 * scan. The activity is held only weakly, and the callbacks that need it dereference it with !!.
 */
package com.vallatro.proparking.custom.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.FileUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.lxj.xpopup.core.CenterPopupView
import com.vallatro.proparking.R
import com.vallatro.proparking.global.APP_PICS
import com.vallatro.proparking.utils.CommonUtils
import com.vallatro.proparking.utils.toast
import com.vallatro.proparking.utils.xpermission.PermissionListener
import com.vallatro.proparking.utils.xpermission.Permissions
import com.vallatro.proparking.utils.xpermission.XPermission
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.dialog_qr_code.view.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The popup is only built in code from an activity and a LiveData, so it has no XML-style
 * constructor.
 */
@SuppressLint("ViewConstructor")
class QrCodeDialog(activity: Activity, val urlLiveData: MutableLiveData<String>) :
    CenterPopupView(activity) {

    /**
     * A weak reference keeps the popup from holding the activity alive.
     */
    private var activityRf = WeakReference(activity)
    private var imgUrl: String? = null

    /**
     * SupervisorJob keeps a failed save from cancelling the scope, so later saves can still
     * launch.
     */
    private val job = SupervisorJob()
    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    private val qrCodeClickListener = View.OnClickListener {
        when (it.id) {
            R.id.iv_close -> dismiss()
            R.id.tv_save -> {
                // Tapping save before any URL has arrived does nothing.
                imgUrl ?: return@OnClickListener
                checkPermissions()
            }
        }
    }

    /**
     * 申请存储权限
     */
    private fun checkPermissions() {
        XPermission(activityRf.get())
            .permissions(*Permissions.STORAGE)
            .request(object : PermissionListener {
                override fun onSucceed() {
                    downloadImg()
                }

                override fun onRefusedPermission(permissions: Array<out String>?) {
                    toast("APP需要存储权限才能运行")

                }

                // Builds an intent that opens this app's details page in system settings,
                // identified by its package name.
                override fun tryToOpenSetting(permission: String?): Intent {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val activity = activityRf.get()!!
                    val uri = Uri.fromParts("package", activity.packageName, null)
                    intent.data = uri
                    return intent
                }

                override fun onRefusedSetting() {
                    toast("APP需要存储权限才能运行")
                }

                // Asks again after the user returns from settings, so the flow repeats until the
                // permission is granted or refused.
                override fun onSettingResult() {
                    checkPermissions()
                }
            })
    }

    /**
     * 下载图片
     */
    private fun downloadImg() {
        // A failed fetch or copy is reported instead of reaching the thread's uncaught handler.
        ioScope.launch(CoroutineExceptionHandler { _, _ -> toast("图片保存失败") }) {
            // get() blocks until the download finishes, which is why this runs on the IO scope and
            // not the main thread.
            val srcFile = Glide.with(context).load(imgUrl)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get()

            val dir = File(APP_PICS)
            FileUtils.createOrExistsDir(dir)
            // The file name is fixed, so each save replaces the previous one.
            val destFile = File(dir, "proparking.jpg")
            val isSuccess = FileUtils.copy(srcFile, destFile)
            val activity = activityRf.get()!!
            // The media scan broadcast is sent whether or not the copy succeeded.
            activity.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(destFile)
                )
            )

            toast(if (isSuccess) "图片保存成功" else "图片保存失败")
        }
    }


    override fun onCreate() {
        super.onCreate()
        iv_close.setOnClickListener(qrCodeClickListener)
        tv_save.setOnClickListener(qrCodeClickListener)
        // The cast requires the activity to be a LifecycleOwner; the observer is removed
        // automatically when that activity is destroyed.
        urlLiveData.observe((activityRf.get() as LifecycleOwner), Observer<String> {
            imgUrl = it
            CommonUtils.loadImg(it, iv_qr)
        })
    }

    override fun getImplLayoutId() = R.layout.dialog_qr_code
}
