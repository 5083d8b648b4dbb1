package com.vallatro.proparking.ui.code

import android.annotation.SuppressLint
import android.view.View
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import com.vallatro.proparking.R
import com.vallatro.proparking.base.BaseVMActivity
import com.vallatro.proparking.custom.dialog.CenterHintDialog
import com.vallatro.proparking.custom.dialog.DialogDelegate
import com.vallatro.proparking.custom.dialog.GenderSelectDialog
import com.vallatro.proparking.custom.dialog.QrCodeDialog
import com.vallatro.proparking.custom.dialog.brandselect.BrandDialog
import com.vallatro.proparking.custom.keyboard.KeyboardDialog
import com.vallatro.proparking.model.bean.CodeInfo
import com.vallatro.proparking.utils.initTitle
import com.vallatro.proparking.utils.toast
import kotlinx.android.synthetic.main.activity_code_edit.*

/**
 * Bind (mode 1 first bind, 2 bind) or edit (3) the code given in the "info" extra.
 */
class CodeEditActivity : BaseVMActivity<CodeEditViewModel>() {

    lateinit var codeInfo: CodeInfo
    private var mode = 1
    var brandId = ""
    var gender = 0
    var changeClickListener: (() -> Unit)? = null

    private val brandDialog: BrandDialog by DialogDelegate(initializer = BrandDialogFactory(this))
    private val keyboardDialog: KeyboardDialog by DialogDelegate(initializer = KeyboardDialogFactory(this))
    private val genderDialog: GenderSelectDialog by DialogDelegate(true, initializer = GenderDialogFactory(this))
    private val confirmDialog: CenterHintDialog by DialogDelegate(true, initializer = ConfirmDialogFactory(this))
    private val deleteDialog: CenterHintDialog by DialogDelegate(true, initializer = DeleteDialogFactory(this))
    val successDialog: BasePopupView by lazy(SuccessDialogFactory(this))

    override fun getVmClass(): Class<CodeEditViewModel> = CodeEditViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.activity_code_edit

    override fun initView() {
        mode = intent.getIntExtra("mode", 1)
        codeInfo = intent.getParcelableExtra("info")!!
        initTitle((if (mode == 3) "编辑" else "绑定") + (if (codeInfo.type == 1) "挪车码" else "防丢码"), true)
        ll_name.visibility = if (mode == 1) View.VISIBLE else View.GONE
        tv_del.visibility = if (mode == 3) View.VISIBLE else View.GONE
        brand_left.setOnClickListener { brandDialog.show() }
        code_left.setOnClickListener { keyboardDialog.show() }
        tv_gender.setOnClickListener { genderDialog.show() }
        tv_del.setOnClickListener { deleteDialog.setContent("删除后不可恢复，是否确认删除？").show() }
        tv_confirm.setOnClickListener { confirm() }
    }

    override fun initData() {
        if (mode == 3) codeInfo.run {
            brandId = brandid
            brand_left.text = brandname
            et_series.setText(carseries)
            setCodeLeft(lpnbhead)
            et_code.setText(lpnumber)
        }
        vm.getQrInfo()
    }

    override fun startObserve() {
        super.startObserve()
        vm.mLoadingLiveData.observe(this, StatusObserver(this))
        vm.delResult.observe(this, DeleteResultObserver(this))
    }

    fun setCodeLeft(s: String) {
        code_left.text = s
    }

    private fun confirm() {
        val brand = brand_left.text.toString()
        val series = et_series.text.toString().trim()
        val head = code_left.text.toString()
        val number = et_code.text.toString().trim()
        val name = et_name.text.toString().trim()
        val hint = when {
            brandId.isEmpty() -> "请选择品牌"
            series.isEmpty() -> "请输入车系"
            head.isEmpty() -> "请选择车牌省份"
            number.isEmpty() -> "请输入车牌号码"
            mode == 1 && name.isEmpty() -> "请输入姓氏"
            mode == 1 && gender == 0 -> "请选择性别"
            else -> null
        }
        if (hint != null) {
            toast(hint)
            return
        }
        when (mode) {
            1 -> vm.firstBind(
                codeInfo.pkcode, codeInfo.type, brandId, brand, series, head, number,
                name + if (gender == 1) "先生" else "女士"
            )
            2 -> vm.bind(codeInfo.pkcode, codeInfo.type, brandId, brand, series, head, number)
            3 -> {
                changeClickListener = {
                    vm.editCode(codeInfo.pkcode, brandId, brand, series, head, number)
                }
                confirmDialog.setContent("确认修改绑定信息？").show()
            }
        }
    }

    fun successBackAction() {
        setResult(RESULT_OK)
        finish()
    }

    @SuppressLint("ViewConstructor")
    inner class CodeSuccessDialog : CenterPopupView(this@CodeEditActivity) {
        val qrCodeDialog: QrCodeDialog by DialogDelegate(true, initializer = QrCodeDialogFactory(this@CodeEditActivity))

        override fun getImplLayoutId(): Int = R.layout.dialog_code_success

        override fun onCreate() {
            super.onCreate()
            findViewById<View>(R.id.tv_qr).setOnClickListener { ShowQrCodeDialogAction(this)() }
            findViewById<View>(R.id.tv_back_main).setOnClickListener { BackToMainAction(this@CodeEditActivity)() }
        }
    }
}
