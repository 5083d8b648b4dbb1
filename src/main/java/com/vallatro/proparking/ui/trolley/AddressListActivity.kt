/*
 * Shows a paged, pull-to-refresh list of delivery addresses from AddressListViewModel and lets the
 * user choose a default address or edit one. Tapping a row asks the view model to make that
 * address the default. When that succeeds, the observer swaps the adddefault flags on the two
 * remembered Address objects and redraws the list instead of reloading it. Every launch of
 * AddressEditActivity expects a result, and a RESULT_OK return reloads the whole list.
 */
package com.vallatro.proparking.ui.trolley

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallatro.proparking.R
import com.vallatro.proparking.base.BaseVMActivity
import com.vallatro.proparking.custom.RefreshLoadObserver
import com.vallatro.proparking.custom.dialog.Status
import com.vallatro.proparking.model.bean.Address
import com.vallatro.proparking.utils.CommonUtils
import com.vallatro.proparking.utils.init
import com.vallatro.proparking.utils.itemPadding
import com.vallatro.proparking.utils.myAutoRefresh
import com.vallatro.proparking.utils.initTitle
import com.vallatro.proparking.utils.toast

import kotlinx.android.synthetic.main.activity_address_list.*
import kotlinx.android.synthetic.main.state_empty.view.*
import kotlinx.android.synthetic.main.state_error.view.*

import kotlin.LazyThreadSafetyMode

/**
 * description: 收货地址列表界面
 */
class AddressListActivity : BaseVMActivity<AddressListViewModel>() {

    private var newSelectedAddress: Address? = null       //新选择的默认地址
    private var oldDefaultAddress: Address? = null        //旧默认地址

    /**
     * Inflated once on first use and then reused as the adapter's empty view; its action button
     * opens the edit screen the same way the bottom add button does.
     */
    private val emptyView by lazy(LazyThreadSafetyMode.NONE) { layoutInflater.inflate(R.layout.state_empty, rv, false).apply {
        tv_content_1.text = "还没添加收货地址哦～"
        tv_content_2.text = "分分钟添加地址，让购买更加便捷"
        tv_action.text = "新增地址"
        CommonUtils.loadImg(R.drawable.ic_empty_address , iv)
        tv_action.setOnClickListener {
            this@AddressListActivity.startActivityForResult(Intent(this@AddressListActivity, AddressEditActivity::class.java), REQUEST_CODE)
        }
    } }
    /**
     * Retry goes through the same automatic refresh that initData uses for the first load.
     */
    private val errorView by lazy(LazyThreadSafetyMode.NONE) { layoutInflater.inflate(R.layout.state_error, rv, false).apply {
        tv_refresh.setOnClickListener {
            refresh_layout.myAutoRefresh()
        }
    } }
    private val mAdapter = object : BaseQuickAdapter<Address, BaseViewHolder>(R.layout.item_address){
        override fun convert(helper: BaseViewHolder, item: Address) {
            // Each time a default row is bound, it is remembered as the old default, so only rows
            // that have actually been bound can be recorded here.
            if (item.adddefault == DEFAULT) {
                oldDefaultAddress = item
            }
            helper.getView<ImageView>(R.id.check).run {
                isSelected = item.adddefault == DEFAULT
            }
            helper.addOnClickListener(R.id.edit)
                .setText(R.id.tv_name, "${item.recname} ${item.mono}")
                .setText(R.id.tv_address, item.province + item.city + item.area + item.deaddress)
        }
    }.apply {
        // Only the edit child is registered (see convert), so this id check picks out that view;
        // the address is passed to the edit screen as a Parcelable under
        // AddressEditActivity.ADDRESS.
        setOnItemChildClickListener { _, view, position ->
            getItem(position)?.run {
                if (view.id == R.id.edit) {
                    startActivityForResult(Intent(this@AddressListActivity, AddressEditActivity::class.java).putExtras(Bundle().apply { putParcelable(AddressEditActivity.ADDRESS, this@run) }), REQUEST_CODE)
                }
            }
        }
        // A tap on the row that is already default returns early without a request; otherwise the
        // row is remembered so the result observer can mark it once the server confirms.
        setOnItemClickListener { _, _, position ->
            getItem(position)?.run {
                if (this.adddefault == DEFAULT) {
                    return@setOnItemClickListener
                }
                vm.setDefAddress(this.sid)
                newSelectedAddress = this
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_address_list

    override fun getVmClass(): Class<AddressListViewModel>? = AddressListViewModel::class.java

    override fun initView() {
        initTitle("收货地址", true, true)
        rv.run {
            layoutManager = LinearLayoutManager(this@AddressListActivity)
            adapter = mAdapter
            itemPadding(0, 15, 15, 15)
        }
        // Reaching the end of the list asks the view model for the next page; pulling down calls
        // refreshAddressList instead.
        mAdapter.setOnLoadMoreListener({ vm.loadAddressList() }, rv)

        refresh_layout.init(this) { vm.refreshAddressList() }
        add_address.setOnClickListener {
            startActivityForResult(Intent(this, AddressEditActivity::class.java), REQUEST_CODE)
        }
    }

    override fun initData() {
        refresh_layout.myAutoRefresh()
    }

    override fun startObserve() {
        super.startObserve()
        vm.run {
            // RefreshLoadObserver takes the adapter, the refresh layout and the refresh flag; this
            // lambda only picks the page-1 state. A null list shows the error view and an empty
            // list shows the empty view, and in both cases the add button is hidden because the
            // empty view has its own add action.
            addressList.observe(this@AddressListActivity, RefreshLoadObserver(
                mAdapter, refresh_layout, refresh, { list, page ->
                if (page == 1) {
                    when {
                        list == null -> {
                            mAdapter.setEmptyView(errorView)
                            add_address.visibility = View.GONE
                        }
                        list.isEmpty() -> {
                            mAdapter.setEmptyView(emptyView)
                            add_address.visibility = View.GONE
                        }
                        else -> add_address.visibility = View.VISIBLE
                    }
                }
            }))

            mLoadingLiveData.observe(this@AddressListActivity, Observer<Status> {
                // ERROR shows the message as a toast, LOADING and NONE show and hide the loading popup.
                when (it.status) {
                    Status.ERROR -> it.message?.toast()
                    Status.LOADING -> loadingPop.show()
                    Status.NONE -> loadingPop.dismiss()
                }
            })

            setDefAddressResult.observe(this@AddressListActivity, Observer {
                // On a false result the flags stay as they are; on success the old default is
                // cleared before the new one is set, and the full rebind lets convert record the
                // new default.
                if (!it) return@Observer
                oldDefaultAddress?.adddefault = NOT_DEFAULT
                newSelectedAddress?.adddefault = DEFAULT
                mAdapter.notifyDataSetChanged()
            })
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelling the edit screen leaves the list unchanged; only RESULT_OK triggers a reload.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            vm.refreshAddressList()
        }
    }

    override fun finish() {
        // The caller gets RESULT_OK on every exit, including the back button, whether or not
        // anything changed.
        setResult(Activity.RESULT_OK)
        super.finish()
    }

    companion object {
        /**
         * One request code is shared by all three launches of AddressEditActivity; DEFAULT and
         * NOT_DEFAULT are compared with Address.adddefault.
         */
        const val REQUEST_CODE = 1
        const val DEFAULT = 1
        const val NOT_DEFAULT = 0
    }
}
