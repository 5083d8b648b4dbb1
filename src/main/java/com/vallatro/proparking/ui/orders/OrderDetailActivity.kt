/*
 * Shows one order's details. The order number from the launching intent goes to
 * OrderDetailViewModel, which loads the order. Each OrderDetailList it publishes through LiveData
 * drives this screen. The observer copies each header field into a private field and its TextView
 * through a matching setter. It then hands the item list to a BaseQuickAdapter that draws one row
 * per ordered good. Amounts stay as Long values and become display text only through
 * AmountUtils.changeF2YSafe with a ¥ prefix.
 */
package com.vallatro.proparking.ui.orders

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallatro.proparking.R
import com.vallatro.proparking.base.BaseVMActivity
import com.vallatro.proparking.model.bean.OrderDetailItem
import com.vallatro.proparking.model.bean.OrderDetailList
import com.vallatro.proparking.utils.AmountUtils
import com.vallatro.proparking.utils.CommonUtils
import com.vallatro.proparking.utils.initTitle

@SuppressLint("SetTextI18n")
class OrderDetailActivity : BaseVMActivity<OrderDetailViewModel>() {

    override fun getVmClass(): Class<OrderDetailViewModel>? {
        return OrderDetailViewModel::class.java
    }

    companion object {
        /**
         * Intent extra key under which callers pass the order number; without it no request is
         * made.
         */
        const val ORDER_NO = "order_no"
    }

    private var count: Int = 0
    private var freight: Long = 0
    private var price: Long = 0
    private var realPrice: Long = 0
    /**
     * Binds each OrderDetailItem row: the image through CommonUtils.loadImg, then name, material,
     * specification, formatted price and an x-prefixed quantity, so a quantity of 3 shows as x3.
     */
    private val mAdapter = object : BaseQuickAdapter<OrderDetailItem, BaseViewHolder>(R.layout.item_order_detail) {
        override fun convert(helper: BaseViewHolder, item: OrderDetailItem) {
            CommonUtils.loadImg(item.imgpath, helper.getView<ImageView>(R.id.img))
            helper.setText(R.id.title,item.name)
                    .setText(R.id.material,item.material)
                    .setText(R.id.specification,item.specification)
                    .setText(R.id.price,"¥"+AmountUtils.changeF2YSafe(item.price))
                    .setText(R.id.count,"x"+item.quantity)
        }
    }
    private var time: String = ""
    private var recname: String = ""
    private var phone: String = ""
    private var address: String = ""
    /**
     * Each setter below keeps the raw value in its field and writes display text to a view of the
     * activity layout, so it must only run after that layout is set.
     */
    private fun setTime(value: String) {
        time = value
        findViewById<TextView>(R.id.tv_time).text = "下单时间：" + value
    }
    private fun setRecname(value: String) {
        recname = value
        findViewById<TextView>(R.id.tv_name).text = value
    }
    private fun setPhone(value: String) {
        phone = value
        findViewById<TextView>(R.id.tv_phone).text = value
    }
    private fun setAddress(value: String) {
        address = value
        findViewById<TextView>(R.id.tv_address).text = value
    }

    private fun setPrice(value: Long) {
        price = value
        findViewById<TextView>(R.id.tv_price).text = "¥" + AmountUtils.changeF2YSafe(value)
    }

    private fun setFreight(value: Long) {
        freight = value
        findViewById<TextView>(R.id.tv_freight).text = "¥" + AmountUtils.changeF2YSafe(value)
    }

    private fun setCount(value: Int) {
        count = value
        findViewById<TextView>(R.id.tv_total_count).text = "共" + value + "件商品,实付"
    }

    private fun setRealPrice(value: Long) {
        realPrice = value
        findViewById<TextView>(R.id.tv_price_real).text = "¥" + AmountUtils.changeF2YSafe(value)
    }


    override fun getLayoutResId() = R.layout.activity_order_detail

    override fun initView() {
        initTitle("订单详情", true, true)
        val mRV = findViewById<RecyclerView>(R.id.rv)
        mRV.adapter = mAdapter
        mRV.layoutManager = LinearLayoutManager(this)
        mRV.isNestedScrollingEnabled = false
    }

    override fun initData() {
        // If the extra is absent, getOrderDetail is never called and the views keep whatever the
        // layout shows.
        intent.getStringExtra(ORDER_NO)?.let { vm.getOrderDetail(it) }
    }

    override fun startObserve() {
        super.startObserve()
        // Runs for each value the ViewModel posts while this activity is active; mono fills the
        // phone view, summoney the amount paid and gdmoney the goods price.
        vm.orderDetailList.observe(this, Observer<OrderDetailList> {

            setTime(it.createtime)
            setRecname(it.recname)
            setPhone(it.mono)
            setAddress(it.address)
            setCount(it.goodsnum)
            setRealPrice(it.summoney)
            setPrice(it.gdmoney)
            setFreight(it.freight)
            // replaceData swaps the whole adapter list, so a second load shows the new items
            // instead of appending them.
            mAdapter.replaceData(it.data!!)
        })
    }
}
