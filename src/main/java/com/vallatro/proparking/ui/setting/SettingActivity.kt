/*
 * Runs the settings screen, where a user can go back, log out, cancel the account, clear the
 * cache, call customer service, check for a new version and open the service and privacy pages.
 * initView attaches one shared click listener and builds the two agreement links. initData fills
 * the labels from UserRepository, the launch intent and the app info. startObserve reacts to the
 * view model's logout and update results. Logout runs in this order: confirm dialog, loading
 * popup, vm.logout(), then the observer opens LoginActivity and calls
 * AppManagerUtil.finishAllActivity.
 */
package com.vallatro.proparking.ui.setting

import android.content.Intent
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.constant.MemoryConstants
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.SpanUtils
import com.lxj.xpopup.XPopup
import com.vallatro.proparking.R
import com.vallatro.proparking.base.BaseVMActivity
import com.vallatro.proparking.custom.dialog.CenterHintDialog
import com.vallatro.proparking.custom.dialog.DialogDelegate
import com.vallatro.proparking.custom.dialog.UpdateDialog
import com.vallatro.proparking.custom.staticui.qmui.alpha.QMUIAlphaRelativeLayout
import com.vallatro.proparking.custom.staticui.qmui.alpha.QMUIAlphaTextView
import com.vallatro.proparking.model.UserRepository
import com.vallatro.proparking.ui.WebViewActivity
import com.vallatro.proparking.ui.login.LoginActivity
import com.vallatro.proparking.utils.AppManagerUtil
import com.vallatro.proparking.utils.hidePhoneNum
import com.vallatro.proparking.utils.toast
import com.vallatro.proparking.utils.StatusbarUtil

import java.io.File
import java.util.Locale

class SettingActivity : BaseVMActivity<SettingViewModel>() {

    /**
     * Each of these four strings keeps the text last written to its label by the matching setter.
     * callPhone reads the label rather than csPhoneNo.
     */
    private var phoneStr = ""
    private var versionStr = ""
    private var cacheStr = ""
    private var csPhoneNo = ""
    /**
     * Confirming first dismisses this dialog, and only in the dismiss callback shows the loading
     * popup and starts logout, so the popup appears after the dialog is gone.
     */
    private val logoutConfirmDialog by DialogDelegate(true) {
        CenterHintDialog(this, confirmAction = {
            it.dismissWith {
                loadingPop.show()
                vm.logout()
            }
        })
    }
    private val unregisterDialog by DialogDelegate(true) {
        CenterHintDialog(
            this,
            "注销账号",
            "账号注销后所有信息将无法恢复\n如需注销账号，请拨打客服电话\n400-555-0100",
            confirmAction = {
                it.dismissWith {
                    // ACTION_DIAL only opens the dialer with the number filled in. It needs no
                    // call permission, and the user still presses call.
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:" + "4005550100")
                    startActivity(intent)
                }
            })
    }
    /**
     * A single listener serves all six clickable views and picks the action by view id.
     */
    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.iv_back -> finish()
            R.id.logout -> logoutConfirmDialog.setContent("确定退出当前账号？").show()
            R.id.unregister -> unregisterDialog.setConfirmHint("拨打电话").show()
            R.id.version -> vm.getUpdateInfo()
            R.id.phone -> callPhone()
            // Only cacheDir is emptied, while getCacheSize also counts filesDir. The label is set
            // to 0KB directly instead of being measured again, and the toast appears 800 ms after
            // the click.
            R.id.cache -> {
                deleteFilesByDirectory(this.cacheDir)
                setCacheStr("0KB")
                it.postDelayed({ toast("清理完成") }, 800)
            }

        }

    }

    private fun setPhoneStr(str: String) {
        phoneStr = "hi,${str.hidePhoneNum()}"
        findViewById<TextView>(R.id.tv_phone).text = phoneStr
    }

    private fun setVersionStr(str: String) {
        versionStr = str
        findViewById<TextView>(R.id.tv_version).text = str
    }

    private fun setCacheStr(str: String) {
        cacheStr = str
        findViewById<TextView>(R.id.tv_cache).text = str
    }

    private fun setCsPhoneNo(str: String) {
        csPhoneNo = str
        findViewById<TextView>(R.id.tv_cs_phone_no)
            .apply {
                text = str
            }
    }

    /**
     * The text is trimmed, so a label holding only spaces counts as empty in callPhone.
     */
    private fun getCsPhoneNo() = findViewById<TextView>(R.id.tv_cs_phone_no).text.toString().trim()

    override fun initView() {
        StatusbarUtil.setTitlePadding(this, findViewById<ConstraintLayout>(R.id.navigation))
        StatusbarUtil.setStatusBarTrans(this, false)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(clickListener)
        findViewById<QMUIAlphaTextView>(R.id.logout).setOnClickListener(clickListener)
        findViewById<QMUIAlphaRelativeLayout>(R.id.cache).setOnClickListener(clickListener)
        findViewById<QMUIAlphaRelativeLayout>(R.id.phone).setOnClickListener(clickListener)
        findViewById<QMUIAlphaRelativeLayout>(R.id.version).setOnClickListener(clickListener)
        findViewById<QMUIAlphaRelativeLayout>(R.id.unregister).setOnClickListener(clickListener)
        // SpanUtils attaches each click span to the text appended just before it. The result is
        // two tappable titles with a plain bar between them.
        SpanUtils.with(findViewById<TextView>(R.id.tv_policy)).append("《服务协议》").setClickSpan(serviceSpan)
            .append("|")
            .append("《隐私政策》").setClickSpan(policySpan)
            .create()
    }

    override fun initData() {
        setPhoneStr(UserRepository.instance.phone)
        // A missing csPhoneNo extra becomes an empty string, which leaves the label blank and
        // makes tapping the phone row do nothing.
        setCsPhoneNo(intent.getStringExtra("csPhoneNo") ?: "")
        setVersionStr(AppUtils.getAppVersionName())
        // The size is measured once here. After that, only the cleanup click changes the label.
        setCacheStr(getCacheSize())

    }

    override fun startObserve() {
        super.startObserve()
        vm.logoutResult.observe(this) {
            // Navigation waits until the loading popup has closed, and LoginActivity is started
            // before finishAllActivity is called.
            loadingPop.dismissWith {
                startActivity(Intent(this, LoginActivity::class.java))
                AppManagerUtil.instance().finishAllActivity()
            }
        }
        vm.updateInfo.observe(this) {
            // A status of 0 shows a toast. Any other status opens an update dialog that neither
            // the back key nor a tap outside can close.
            if (it.status == 0) {
                toast("已是最新版本")
            } else {
                XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(
                        UpdateDialog(this).withUpDateInfo(it)
                    )
                    .show()
            }

        }
    }

    private val serviceSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            WebViewActivity.loadUrl(
                this@SettingActivity,
                "http://www.app.example/parkh5/car/page/service.html",
                "服务协议"
            )
        }

        // Replaces the default link look, so the span draws in blue_3 with an underline.
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ColorUtils.getColor(R.color.blue_3)
            ds.isUnderlineText = true
        }
    }

    private val policySpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            WebViewActivity.loadUrl(
                this@SettingActivity,
                "http://www.app.example/parkh5/car/page/privacy.html",
                "隐私政策"
            )
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ColorUtils.getColor(R.color.blue_3)
            ds.isUnderlineText = true
        }
    }
    private fun callPhone() {
        // With an empty label the method returns without opening the dialer.
        if(getCsPhoneNo().isEmpty()) return
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:" + getCsPhoneNo())
        startActivity(intent)
    }

    /**
     * 获取缓存大小
     *
     */
    private fun getCacheSize(): String {
        // 内部存储的目录
        val fileDir = this.filesDir
        // 缓存目录
        val cacheDir = this.cacheDir
        // Sums the byte lengths of filesDir and cacheDir. A total of 0 returns the fixed text 0KB
        // instead of 0.00B.
        var cache = 0L
        // FileUtils 获取文件夹 length
        cache += FileUtils.getLength(fileDir)
        cache += FileUtils.getLength(cacheDir)
        return if (cache > 0L) byte2FitMemorySize(cache) else "0KB"
    }

    /**
     * 把字节转换成Byte、KB、MB、GB
     * 字节数
     *
     */
    private fun byte2FitMemorySize(byteNum: Long): String {
        // Picks the largest unit whose 1024 step the value reaches and prints it with two
        // decimals. For example, 1536 is not below MemoryConstants.KB but is below MB, so the
        // result is 1536 / 1024 = "1.50KB". 500 gives "500.00B". Locale.getDefault() may print a
        // comma as the decimal separator.
        return when {
            // A negative input returns this message as the result and does not throw.
            byteNum < 0 -> {
                "shouldn't be less than zero!"
            }
            byteNum < MemoryConstants.KB -> {
                String.format(Locale.getDefault(), "%.2fB", byteNum.toDouble())
            }
            byteNum < MemoryConstants.MB -> {
                String.format(
                    Locale.getDefault(),
                    "%.2fKB",
                    byteNum.toDouble() / MemoryConstants.KB
                )
            }
            byteNum < MemoryConstants.GB -> {
                String.format(
                    Locale.getDefault(),
                    "%.2fMB",
                    byteNum.toDouble() / MemoryConstants.MB
                )
            }
            else -> {
                String.format(
                    Locale.getDefault(),
                    "%.2fGB",
                    byteNum.toDouble() / MemoryConstants.GB
                )
            }
        }
    }

    /**
     * Walks the tree depth first, so each subdirectory is emptied before it is deleted, because
     * File.delete removes a directory only when it is empty. An entry named myCache is skipped at
     * any depth, along with its contents. Any directory that still contains it therefore stays as
     * well. A null, missing or non-directory argument does nothing.
     */
    private fun deleteFilesByDirectory(directory: File?) {
        if (directory != null && directory.exists() && directory.isDirectory) {
            for (item in directory.listFiles()) {
                if (item.name != "myCache") {
                    if (item.isDirectory) {
                        deleteFilesByDirectory(item)
                    }
                    item.delete()
                }
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_setting

    override fun getVmClass() = SettingViewModel::class.java

}
