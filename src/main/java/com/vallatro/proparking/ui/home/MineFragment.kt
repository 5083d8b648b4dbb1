/*
 * Shows the signed-in user's profile screen and sends taps on its entries to other screens.
 * initData, and onHiddenChanged when the fragment is shown again, ask the view model to load user
 * info and QR info. startObserve copies each userInfo update into the text views through the
 * setters. The two code-list screens start with REQUEST_CODE, and onActivityResult reloads user
 * info when either returns OK.
 */
package com.vallatro.proparking.ui.home

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.vallatro.proparking.R
import com.vallatro.proparking.base.BaseVMFragment
import com.vallatro.proparking.custom.dialog.DialogDelegate
import com.vallatro.proparking.custom.dialog.QrCodeDialog
import com.vallatro.proparking.ui.code.CodeListActivity
import com.vallatro.proparking.ui.login.PhoneActivity
import com.vallatro.proparking.ui.orders.OrderListActivity
import com.vallatro.proparking.ui.setting.HelpActivity
import com.vallatro.proparking.ui.setting.SettingActivity
import com.vallatro.proparking.ui.trolley.AddressListActivity
import com.vallatro.proparking.utils.hidePhoneNum
import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment : BaseVMFragment<MineViewModel>() {
    // Request code shared by both CodeListActivity launches, so a result from either one is
    // handled by the same refresh.
    private val REQUEST_CODE = 1
    private var phoneStr = ""
    private var orderNo: String? = null
    private var moveNo: String? = null
    private var loseNo: String? = null
    // DialogDelegate builds the dialog and receives the whole qrUrl holder from the view model,
    // not a string read at this point.
    private val qrCodeDialog: QrCodeDialog by DialogDelegate(true) { QrCodeDialog(activity as Activity, vm.qrUrl) }

    private fun setOrderNo(orderNo: String?) {
        this.orderNo = orderNo
        order_num.text = this.orderNo
    }

    private fun setMoveNo(moveNo: String?) {
        this.moveNo = moveNo
        move_num.text = this.moveNo
    }

    private fun setLoseNo(loseNo: String?) {
        this.loseNo = loseNo
        lose_num.text = this.loseNo
    }

    private fun setPhoneStr(phone: String) {
        // The number is masked by hidePhoneNum and then given the "hi," prefix before it is shown.
        phoneStr = "hi," + phone.hidePhoneNum()
        tv_phone.text = phoneStr
    }

    override fun getVMClass() = MineViewModel::class.java

    override fun initView() {
        ll_order.setOnClickListener(clickListener)
        ll_lose.setOnClickListener(clickListener)
        ll_move.setOnClickListener(clickListener)
        help.setOnClickListener(clickListener)
        address_group.setOnClickListener(clickListener)
        phone.setOnClickListener(clickListener)
        iv_setting.setOnClickListener(clickListener)
        qrcode.setOnClickListener(clickListener)
    }

    override fun initData() {
        vm.getUserInfo()
        vm.getQrInfo()
    }

    // This runs only when the fragment's visibility changes. User info is reloaded each time it
    // becomes visible, but the QR info is fetched again only if qrUrl is still null or empty.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            vm.getUserInfo()
            if (vm.qrUrl.value.isNullOrEmpty())
                vm.getQrInfo()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results for other request codes leave the displayed data
        // unchanged.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            vm.getUserInfo()
        }
    }

    override fun startObserve() {
        super.startObserve()
        // Observing with viewLifecycleOwner stops updates once the view is destroyed. A null mobno
        // becomes an empty string before masking.
        vm.userInfo.observe(viewLifecycleOwner, Observer {
            setPhoneStr(it.mobno ?: "")
            setMoveNo(it.qrcoden)
            setLoseNo(it.qrcodef)
            setOrderNo(it.ordercount)
        })
    }

    private val clickListener: View.OnClickListener = View.OnClickListener {
        when (it.id) {
            R.id.ll_order -> {
                // activity?.let skips the launch when the fragment has no activity.
                activity?.let { act -> startActivity(Intent(act, OrderListActivity::class.java)) }
            }
            R.id.ll_lose -> {
                // The two code-list entries differ only in the codeType extra: 2 here and 1 for
                // ll_move. requireContext throws if the fragment is not attached.
                Intent(requireContext(), CodeListActivity::class.java).apply {
                    putExtra("codeType", 2)
                    startActivityForResult(this, REQUEST_CODE)
                }
            }
            R.id.ll_move -> {
                Intent(requireContext(), CodeListActivity::class.java).apply {
                    putExtra("codeType", 1)
                    startActivityForResult(this, REQUEST_CODE)
                }
            }
            R.id.help -> {
                activity?.let { act -> startActivity(Intent(act, HelpActivity::class.java)) }
            }
            R.id.address_group -> {
                activity?.let { act -> startActivity(Intent(act, AddressListActivity::class.java)) }
            }
            R.id.phone -> activity?.let { act -> startActivity(Intent(act, PhoneActivity::class.java)) }
            R.id.iv_setting -> {
                // The value is read when the tap happens, so it is empty if user info has not
                // loaded yet.
                val csPhoneNo = vm.userInfo.value?.kfphoneno ?: ""
                activity?.let { act ->
                    startActivity(Intent(act, SettingActivity::class.java).putExtra("csPhoneNo", csPhoneNo))
                }
            }
            R.id.qrcode -> {
                qrCodeDialog.show()
            }
        }
    }

    override fun getLayoutResId() = R.layout.fragment_mine
}
