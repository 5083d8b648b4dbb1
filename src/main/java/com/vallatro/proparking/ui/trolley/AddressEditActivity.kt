/*
 * Lets the user add a new delivery address or edit and delete an existing one. initData reads an
 * optional Address from the intent: if one is present it fills the fields, the region and mSid and
 * picks UPDATE mode, otherwise ADD mode, which hides the delete button. Tapping the region text
 * opens an AddressDialog whose callback sets pcac. Tapping complete validates the fields, then
 * calls the view model's add or update method. The view model's loading LiveData then drives
 * toasts, the loading popup and, on success, closing with RESULT_OK.
 */
package com.vallatro.proparking.ui.trolley

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.KeyboardUtils
import com.vallatro.proparking.R
import com.vallatro.proparking.base.BaseVMActivity
import com.vallatro.proparking.custom.dialog.AddressDialog
import com.vallatro.proparking.custom.dialog.CenterHintDialog
import com.vallatro.proparking.custom.dialog.DialogDelegate
import com.vallatro.proparking.custom.dialog.Status
import com.vallatro.proparking.custom.staticui.ClearEditText
import com.vallatro.proparking.custom.staticui.qmui.alpha.QMUIAlphaTextView
import com.vallatro.proparking.model.bean.Address
import com.vallatro.proparking.utils.initTitle
import com.vallatro.proparking.utils.toast

class AddressEditActivity : BaseVMActivity<AddressEditViewModel>() {
    override fun getVmClass(): Class<AddressEditViewModel>? = AddressEditViewModel::class.java

    /**
     * The setter retitles the screen and either greys the labels (UPDATE) or hides the delete
     * button (ADD), so it must run after the layout is set. Any other value changes nothing.
     */
    private var currentMode: String = ""
        set(value) {
            field = value
            when (field) {
                UPDATE -> {
                    findViewById<TextView>(R.id.tv_title).text = "编辑收货地址"
                    findViewById<TextView>(R.id.tv_name).setTextColor(ContextCompat.getColor(this, R.color.gray_9))
                    findViewById<TextView>(R.id.tv_phone).setTextColor(ContextCompat.getColor(this, R.color.gray_9))
                    findViewById<TextView>(R.id.tv_address).setTextColor(ContextCompat.getColor(this, R.color.gray_9))
                    findViewById<TextView>(R.id.tv_address_detail).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.gray_9
                        )
                    )
                }
                ADD -> {
                    findViewById<TextView>(R.id.tv_title).text = "新增收货地址"
                    findViewById<QMUIAlphaTextView>(R.id.tv_del).visibility = View.GONE
                }
            }
        }

    /**
     * The getter always reads the edit text live and trimmed, so the backing field is written but
     * never returned. The setter also pushes the value into the edit text.
     */
    private var name: String = ""
        get() = findViewById<ClearEditText>(R.id.et_name).text.toString().trim()
        set(value) {
            field = value
            findViewById<ClearEditText>(R.id.et_name).setText(field)
        }

    private var phone: String = ""
        get() = findViewById<ClearEditText>(R.id.et_phone).text.toString().trim()
        set(value) {
            field = value
            findViewById<ClearEditText>(R.id.et_phone).setText(field)
        }

    private var detail: String = ""
        get() = findViewById<ClearEditText>(R.id.et_address).text.toString().trim()
        set(value) {
            field = value
            findViewById<ClearEditText>(R.id.et_address).setText(field)
        }

    /**
     * Only filled from an incoming Address, so it stays empty in ADD mode, where the delete button
     * is hidden.
     */
    internal var mSid: String = ""
    /**
     * The setter shows province, city and area joined with no separator, e.g. "广东省" + "深圳市" +
     * "南山区", and switches the text to the filled-in colour.
     */
    internal var pcac: PCAC? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            field = value
            findViewById<TextView>(R.id.tv_province).apply {
                text = "${field?.province}${field?.city}${field?.area}"
            }
            findViewById<TextView>(R.id.tv_province).setTextColor(ContextCompat.getColor(this, R.color.black_3))
        }

    private val addressDialog: AddressDialog by lazy {
        // Created lazily on first tap and reused afterwards. Each selection replaces pcac as a
        // whole, which also refreshes the region text through its setter.
        AddressDialog(this, { province, city, area, code ->
            pcac = PCAC(province, city, area, code)
        })
    }

    private val delDialog: CenterHintDialog by DialogDelegate(true) {
        // Confirming deletes the address with the sid loaded in initData.
        CenterHintDialog(this, confirmAction = {
            vm.delAddress(mSid)
        })
    }

    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.tv_province -> {
                    // The keyboard is hidden first, and the popup is told not to move up for it,
                    // so the picker opens in place.
                    KeyboardUtils.hideSoftInput(v)
                    XPopup.Builder(this@AddressEditActivity)
                        .moveUpToKeyboard(false)
                        .enableDrag(false)
                        .asCustom(addressDialog).show()
                }
                R.id.tv_del -> {
                    delDialog.setContent("地址删除后不可恢复，是否确认删除？").show()
                }
                R.id.tv_complete -> {
                    // check() rejects a null pcac, so the pcac!! reads below hold.
                    if (!check()) return
                    // Name, phone and detail are read fresh from the inputs here through their
                    // getters.
                    when (currentMode) {
                        UPDATE -> vm.updateAddress(
                            mSid,
                            name,
                            phone,
                            pcac!!.province,
                            pcac!!.city,
                            pcac!!.area,
                            pcac!!.code,
                            detail
                        )
                        ADD -> vm.addAddress(
                            name,
                            phone,
                            pcac!!.province,
                            pcac!!.city,
                            pcac!!.area,
                            pcac!!.code,
                            detail
                        )
                    }
                }
            }
        }
    }

    /**
     * Checks run in field order, and the first failure toasts and stops. Because the getters trim,
     * input that is only spaces counts as empty.
     */
    private fun check(): Boolean {
        if (name.isEmpty()) {
            toast("请输入姓名")
            return false
        }
        if (phone.isEmpty()) {
            toast("请输入电话")
            return false
        }
        if (pcac == null) {
            toast("请选择省市区")
            return false
        }
        if (detail.isEmpty()) {
            toast("请输入详细地址")
            return false
        }
        return true
    }

    override fun initView() {
        initTitle("编辑收货地址", true, true)

        with(findViewById<TextView>(R.id.tv_province)) {
            setOnClickListener(clickListener)
        }

        with(findViewById<QMUIAlphaTextView>(R.id.tv_complete)) {
            setOnClickListener(clickListener)
        }

        with(findViewById<QMUIAlphaTextView>(R.id.tv_del)) {
            setOnClickListener(clickListener)
        }
    }

    override fun initData() {
        // A missing extra, or missing extras, yields null and therefore ADD mode.
        val address = intent.extras?.getParcelable<Address>(ADDRESS)

        // Each assignment goes through a setter that writes into the views.
        address?.apply {
            name = recname
            phone = mono
            detail = deaddress
            pcac = PCAC(province, city, area, pkcode)
            mSid = sid
        }

        // The mode is set after the fields are filled, so in UPDATE the setter restyles labels
        // beside values already shown.
        currentMode = if (address == null) {
            ADD
        } else {
            UPDATE
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_address_edit

    override fun startObserve() {
        super.startObserve()
        vm.mLoadingLiveData.observe(this, Observer {
            // SUCCESS: done, ERROR: show message, LOADING: show loading, NONE: hide loading
            when (it?.status) {
                Status.ERROR -> {
                    it.message?.let {
                        toast(it)
                    }
                }
                Status.LOADING -> {
                    // The popup stays visible until a NONE status arrives.
                    loadingPop.show()
                }
                // SUCCESS means the request finished, so RESULT_OK is reported to the caller and
                // the screen closes.
                Status.SUCCESS -> {
                    // The caller gets RESULT_OK for add, update and delete alike.
                    setResult(RESULT_OK)
                    finish()
                }
                Status.NONE -> {
                    loadingPop.dismiss()
                }
            }
        })
    }

    companion object {
        /**
         * Intent extra key under which the caller passes the Address to edit.
         */
        const val ADDRESS = "address"
        const val ADD = "add"
        const val UPDATE = "update"
    }

}
