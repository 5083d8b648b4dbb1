/*
 * Shows an app-update popup built from an UpdateInfo, which lists the release notes and version
 * and lets the user either close it or download the new package. Tapping update first requests
 * storage permission, then disables the button and starts a download through a lazily built
 * UpdateManager. Progress and errors come back through callbacks that post their view changes to
 * the main thread. The status field decides whether the popup can be closed and whether closing
 * records the version to ignore.
 */
package com.vallatro.proparking.custom.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.Utils
import com.lxj.xpopup.core.CenterPopupView
import com.vallatro.proparking.R
import com.vallatro.proparking.custom.staticui.qmui.alpha.QMUIAlphaTextView
import com.vallatro.proparking.global.APP_DOWNLOADS
import com.vallatro.proparking.model.UserRepository
import com.vallatro.proparking.model.bean.UpdateInfo
import com.vallatro.proparking.utils.AppExecutors
import com.vallatro.proparking.utils.appupdate.CallBacks
import com.vallatro.proparking.utils.appupdate.UpdateManager
import com.vallatro.proparking.utils.appupdate.download.RetrofitDownload
import com.vallatro.proparking.utils.toast
import com.vallatro.proparking.utils.xpermission.PermissionListener
import com.vallatro.proparking.utils.xpermission.Permissions
import com.vallatro.proparking.utils.xpermission.XPermission
import java.io.File

class UpdateDialog(activity: Activity) : CenterPopupView(activity) {
    private lateinit var updateInfo: UpdateInfo

    /**
     * Built on first access, which happens in update(), so updateInfo.downurl is read at that
     * moment and the same manager is reused on later taps.
     */
    private val downloadManager by lazy {
        UpdateManager.Builder()
                .with(context)
                .setDownUrl(updateInfo.downurl)
                .setTargetPath(APP_DOWNLOADS)
                .setDownloadManager(RetrofitDownload())
                .setFileProvider(Utils.getApp().packageName + ".fileprovider")
                .showNotification(true)
                .build()
    }

    /**
     * Must be called before the popup is created, because onCreate and the click handlers read the
     * lateinit updateInfo and would throw if it were unset.
     */
    fun withUpDateInfo(updateInfo: UpdateInfo): UpdateDialog {
        this.updateInfo = updateInfo
        return this
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(clickListener)
        findViewById<QMUIAlphaTextView>(R.id.tv_update).setOnClickListener(clickListener)

        val stringBuilder = StringBuilder()
        // Each ';'-separated segment becomes its own line, with a newline always added after it;
        // for example "fix A;fix B" becomes "fix A\nfix B\n".
        for (s in updateInfo.content.split(";")) {
            stringBuilder.append(s)
            stringBuilder.append("\n")
        }
        findViewById<TextView>(R.id.tv_content).text = stringBuilder.toString()
        findViewById<TextView>(R.id.tv_version).text = "版本" + updateInfo.version

        // With status 1 the close button is removed, so the only action left is to update.
        if (updateInfo.status == 1) {
            findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
        }
    }

    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.iv_close -> {
                    // Only status 2 stores this version as ignored before dismissing; any other
                    // status just dismisses.
                    if (updateInfo.status == 2) {
                        UserRepository.instance.ignoreVersion = updateInfo.version
                    }
                    dismiss()
                }

                R.id.tv_update -> {
                    checkPermissions()
                }
            }
        }
    }

    private fun checkPermissions() {
       // The dialog's context must be an AppCompatActivity, or this cast throws, even though the
       // constructor accepts any Activity.
       val permission =  XPermission(context as AppCompatActivity)
        permission.permissions(*Permissions.STORAGE)
                .request(object : PermissionListener {
                    override fun onSucceed() {
                        // Disabling the button here blocks repeat taps from starting another
                        // download; only onError turns it back on.
                        findViewById<QMUIAlphaTextView>(R.id.tv_update).isEnabled = false
                        //Permission granted.
                        update()
                    }

                    override fun tryToOpenSetting(permission: String?): Intent {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.fromParts("package", context.packageName, null)
                        return intent
                    }

                    override fun onRefusedSetting() {
                        toast("APP需要存储权限才能升级")
                    }

                    // After the user returns from the settings page, the whole permission request
                    // runs again and can lead to onSucceed.
                    override fun onSettingResult() {
                        checkPermissions()
                    }

                    override fun onRefusedPermission(permissions: Array<out String>?) {
                        toast("APP需要存储权限才能升级")
                        //Permission denied.
                    }
                })
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_update
    }

    private fun update() {
        downloadManager.download(object : CallBacks.UpdateFinalCallback {

            override fun onProgress(progress: Int, totalSize: Long) {
                // The view change is posted to the main-thread executor rather than done directly
                // inside the callback.
                AppExecutors.getInstance().mainThread().execute {
                    findViewById<QMUIAlphaTextView>(R.id.tv_update).text = "下载进度$progress"
                }
            }

            // Returns true and leaves the button disabled, still showing the last progress text.
            override fun onFinish(file: File?): Boolean {
                return true
            }

            override fun onError(msg: String?) {
                AppExecutors.getInstance().mainThread().execute {
                    // Restores the button's original label and enables it, so the user can tap
                    // again to retry the download.
                    findViewById<QMUIAlphaTextView>(R.id.tv_update).run { text = "立即更新"; isEnabled = true }
                    toast("下载失败")
                }
            }

            override fun onStart() {
            }

            override fun setMax(totalSize: Long) {
            }

        })
    }
}
