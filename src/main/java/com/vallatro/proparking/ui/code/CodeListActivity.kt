/*
 * Shows a paged list of the user's bound codes for one of two kinds, MOVE or LOSE, chosen by the
 * "codeType" intent extra. initView wires the list's load-more and the refresh layout to the view
 * model, initData reads the kind and starts the first refresh, and startObserve feeds vm.codeList
 * back into the adapter. On the first page, startObserve swaps in an error or empty state view.
 * The empty view's button asks for camera permission and then opens the scanner for a result. A
 * successful scan refreshes the list and makes finish report RESULT_OK, while a row's edit button
 * opens the edit screen with mode 3 and that row's item.
 */
package com.vallatro.proparking.ui.code

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallatro.proparking.R
import com.vallatro.proparking.base.BaseVMActivity
import com.vallatro.proparking.custom.RefreshLoadObserver
import com.vallatro.proparking.model.UserRepository
import com.vallatro.proparking.model.bean.CodeInfo
import com.vallatro.proparking.utils.CommonUtils
import com.vallatro.proparking.utils.hidePhoneNum
import com.vallatro.proparking.utils.init
import com.vallatro.proparking.utils.initTitle
import com.vallatro.proparking.utils.itemPadding
import com.vallatro.proparking.utils.myAutoRefresh
import com.vallatro.proparking.utils.toast
import com.vallatro.proparking.utils.xpermission.PermissionListener
import com.vallatro.proparking.utils.xpermission.Permissions
import com.vallatro.proparking.utils.xpermission.XPermission
import kotlinx.android.synthetic.main.activity_code.*
import kotlinx.android.synthetic.main.state_empty.view.*
import kotlinx.android.synthetic.main.state_error.view.*
import java.io.Serializable
import kotlin.LazyThreadSafetyMode

class CodeListActivity : BaseVMActivity<CodeListViewModel>() {

    /**
     * Read by the empty view's builder and by every row bind. Because emptyView is lazy, its texts
     * keep the kind in force when it was first shown, while rows pick up the current kind on each
     * bind.
     */
    @JvmField
    var codeType = MOVE
    /**
     * Becomes true after a RESULT_OK from the scanner and never resets, so every later finish
     * reports RESULT_OK.
     */
    private var needRefreshUserData = false

    /**
     * Passed only when launching ScanActivity, and onActivityResult acts on nothing else.
     */
    private val REQUEST_CODE_EDIT = 1

    /**
     * Inflated against rv for layout params without being attached, and handed to the adapter only
     * when page 1 comes back empty. Any codeType other than MOVE gets the anti-loss texts.
     */
    private val emptyView: View by lazy(LazyThreadSafetyMode.NONE) {
        layoutInflater.inflate(R.layout.state_empty, rv, false).apply {
            tv_content_1.text = if (codeType == MOVE) "还没绑定过挪车码哦～" else "还没绑定过防丢码哦～"
            tv_content_2.text =
                if (codeType == MOVE) "扫码绑定二维码，联系挪车更加便捷" else "扫码绑定二维码，物品归还更加便捷"

            CommonUtils.loadImg(R.drawable.ic_empty_code, iv)

            tv_action.text = "扫码绑定"
            tv_action.setOnClickListener {
                checkPermissions()
            }

        }
    }

    /**
     * On grant, opens the scanner for a result. On refusal, a toast is shown. tryToOpenSetting
     * supplies an intent for this app's system details page, and onSettingResult calls this method
     * again so permission is re-checked after the user returns from settings.
     */
    fun checkPermissions() {
        val permission = XPermission(this)
        permission.permissions(*Permissions.CAMERA)
            .request(object : PermissionListener {
                override fun onSucceed() {
                    startActivityForResult(
                        Intent(
                            this@CodeListActivity,
                            ScanActivity::class.java
                        ), REQUEST_CODE_EDIT
                    )
                }

                override fun onRefusedPermission(permissions: Array<String>?) {
                    toast("APP需要拍照权限才能扫码")
                }

                override fun tryToOpenSetting(permission: String?): Intent {
                    return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.fromParts("package", packageName, null)
                    }
                }

                override fun onRefusedSetting() {
                    toast("APP需要拍照权限才能扫码")
                }

                override fun onSettingResult() {
                    checkPermissions()
                }

            })
    }

    /**
     * Retry runs the same myAutoRefresh call that initData uses to start the first load.
     */
    private val errorView: View by lazy(LazyThreadSafetyMode.NONE) {
        layoutInflater.inflate(R.layout.state_error, rv, false).apply {
            tv_refresh.setOnClickListener {
                refresh_layout.myAutoRefresh()
            }
        }
    }

    private val mAdapter =
        object : BaseQuickAdapter<CodeInfo, BaseViewHolder>(R.layout.item_code) {
            // Every row shows the same masked phone, taken from the current user in UserRepository
            // rather than from the item. The number is lpnbhead joined directly to lpnumber, so
            // "A" and "12345" display as "A12345".
            override fun convert(helper: BaseViewHolder, item: CodeInfo) {
                val img = helper.getView<ImageView>(R.id.iv_img)
                CommonUtils.loadImg(
                    if (codeType == MOVE)
                        R.drawable.ic_move_car else R.drawable.ic_lose_code,
                    img
                )


                // Registering tv_edit here is what lets the item-child listener below receive its
                // clicks.
                helper.addOnClickListener(R.id.tv_edit)
                    .setText(R.id.tv_num, item.lpnbhead + item.lpnumber)
                    .setText(R.id.tv_phone, "绑定手机：" + UserRepository.instance.phone.hidePhoneNum())
            }
        }.apply {
            // getItem returns null for a position outside the data, and let then skips the click.
            // The clicked item is mutated in place with the current kind before it is sent to the
            // edit screen.
            setOnItemChildClickListener { _, view, i ->
                getItem(i)?.let {
                    if (view.id == R.id.tv_edit) {
                        it.type = codeType
                        val intent = Intent(this@CodeListActivity, CodeEditActivity::class.java)
                        // copy each pair into the intent according to the value's runtime type
                        arrayListOf<Pair<String, Any>>(
                            "mode" to 3,
                            "info" to it
                        ).forEach { (name, value) ->
                            when (value) {
                                is Int -> intent.putExtra(name, value)
                                is Byte -> intent.putExtra(name, value)
                                is Char -> intent.putExtra(name, value)
                                is Short -> intent.putExtra(name, value)
                                is Boolean -> intent.putExtra(name, value)
                                is Long -> intent.putExtra(name, value)
                                is Float -> intent.putExtra(name, value)
                                is Double -> intent.putExtra(name, value)
                                is String -> intent.putExtra(name, value)
                                is CharSequence -> intent.putExtra(name, value)
                                is Parcelable -> intent.putExtra(name, value)
                                is Array<*> -> intent.putExtra(name, value)
                                is ArrayList<*> -> intent.putExtra(name, value)
                                is Serializable -> intent.putExtra(name, value)
                                is BooleanArray -> intent.putExtra(name, value)
                                is ByteArray -> intent.putExtra(name, value)
                                is ShortArray -> intent.putExtra(name, value)
                                is CharArray -> intent.putExtra(name, value)
                                is IntArray -> intent.putExtra(name, value)
                                is LongArray -> intent.putExtra(name, value)
                                is FloatArray -> intent.putExtra(name, value)
                                is DoubleArray -> intent.putExtra(name, value)
                                is Bundle -> intent.putExtra(name, value)
                                is Intent -> intent.putExtra(name, value)
                            }
                        }
                        // Started without a result, so edits made from a row never set
                        // needRefreshUserData.
                        startActivity(intent)
                    }
                }

            }
        }

    /**
     * MOVE and LOSE are the only kinds; TYPE is the extra key callers use to choose one.
     */
    companion object {
        const val MOVE = 1
        const val LOSE = 2

        const val TYPE = "codeType"
    }

    override fun getVmClass() = CodeListViewModel::class.java


    override fun getLayoutResId() = R.layout.activity_code

    override fun initView() {
        rv.apply {
            layoutManager = LinearLayoutManager(this@CodeListActivity)
            adapter = mAdapter
            itemPadding(0, 15, 15, 15)
        }
        // Each load-more asks the view model for the next page of the current kind; rv is passed
        // so the adapter can track scrolling.
        mAdapter.setOnLoadMoreListener({
            vm.loadCodeList(codeType)
        }, rv)

        refresh_layout.init(this) {
            vm.refreshCodeList(codeType)
        }
    }

    override fun initData() {
        // A missing extra falls back to MOVE, and the title follows the same two-way choice.
        intent.getIntExtra(TYPE, MOVE).let {
            codeType = it
            initTitle(if (it == MOVE) "挪车码" else "防丢码", true, true)
        }
        refresh_layout.myAutoRefresh()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The result is null only when intent is null, and in that case codeType is kept. Either
        // way the list reloads.
        intent?.getIntExtra(TYPE, codeType).let {
            codeType = it ?: codeType
            refresh_layout.myAutoRefresh()
        }
    }

    override fun startObserve() {
        super.startObserve()
        // The callback gets each result list together with its page number.
        vm.codeList.observe(this, RefreshLoadObserver(mAdapter, refresh_layout, vm.refresh, { list, page ->
            if (page == 1) {
                // Only when page is 1: null shows the retry view and an empty list shows the
                // scan-to-bind view. A non-empty list leaves the empty view alone.
                when {
                    list == null -> mAdapter.setEmptyView(errorView)
                    list.isEmpty() -> mAdapter.setEmptyView(emptyView)
                }
            }
        }))
    }

    /**
     * Without a successful scan the result stays at the platform default, RESULT_CANCELED.
     */
    override fun finish() {
        if (needRefreshUserData) {
            setResult(Activity.RESULT_OK)
        }
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the scanner request counts. The scanner forwards the edit screen's result, so a
        // successful bind arrives here as RESULT_OK.
        if (requestCode == REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK) {
            // Set before the reload so the caller learns of the new binding even if this screen
            // closes at once.
            needRefreshUserData = true
            refresh_layout.myAutoRefresh()
        }
    }
}
