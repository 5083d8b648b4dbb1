/*
 * Shows a list of commodities loaded through TrolleyViewModel, lets the user check items and
 * change quantities, keeps goods, freight and total amounts on screen in step, and starts payment
 * for the checked items. LiveData from the view model drives the screen: goodsList fills the
 * adapter and then recomputes totals, freight and defAddress feed properties whose setters write
 * straight into views. The header view shows the delivery address and opens an address screen for
 * a result, after which the address is cleared and fetched again. Confirm checks the selection and
 * address, then opens PayTypeDialog, which sends the checked items to vm.pay; completion arrives
 * through zfbPayResult or through onNewIntent.
 */
package com.vallatro.proparking.ui.trolley

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.vallatro.proparking.R
import com.vallatro.proparking.base.BaseVMActivity
import com.vallatro.proparking.custom.RefreshLoadObserver
import com.vallatro.proparking.custom.dialog.PayTypeDialog
import com.vallatro.proparking.model.bean.CommodityItem
import com.vallatro.proparking.utils.AmountUtils
import com.vallatro.proparking.utils.CommonUtils
import com.vallatro.proparking.utils.init
import com.vallatro.proparking.utils.initTitle
import com.vallatro.proparking.utils.myAutoRefresh
import com.vallatro.proparking.utils.toast
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlin.LazyThreadSafetyMode

@SuppressLint("SetTextI18n")
class TrolleyActivity : BaseVMActivity<TrolleyViewModel>() {
    companion object {
        const val REQUEST_CODE = 1
    }

    val gson = Gson()
    /**
     * Each setter formats the value with AmountUtils.changeF2YSafe and writes it into its view, so
     * assigning the property is what updates the screen; the views must already exist when it is
     * assigned.
     */
    private var fMoneyFare = 0L
        set(value) {
            field = value
            findViewById<TextView>(R.id.fare_money).text = "¥${AmountUtils.changeF2YSafe(value)}"
        }
    private var fMoneyGoods = 0L
        set(value) {
            field = value
            findViewById<TextView>(R.id.goods_money).text = "¥${AmountUtils.changeF2YSafe(value)}"
        }
    private var fMoneyTotal = 0L
        set(value) {
            field = value
            findViewById<TextView>(R.id.total_money).text = "¥${AmountUtils.changeF2YSafe(value)}"
        }
    private var goodsCount = 0
        set(value) {
            field = value
            findViewById<TextView>(R.id.goods_count).text = "共${value}件"
        }
    /**
     * These setters go through mHeaderView, which is lateinit, so assigning them before initView
     * adds the header throws UninitializedPropertyAccessException.
     */
    private var addressDetail = ""
        set(value) {
            field = value
            mHeaderView.findViewById<TextView>(R.id.tv_address_detail).text = value
        }
    private var addressName = ""
        set(value) {
            field = value
            mHeaderView.findViewById<TextView>(R.id.tv_name).text = value
        }
    val mAdapter =
        object : BaseQuickAdapter<CommodityItem, BaseViewHolder>(R.layout.item_commodity) {
            override fun convert(helper: BaseViewHolder, item: CommodityItem) {
                val check = helper.getView<ImageView>(R.id.check)
                check.isSelected = item.checked
                CommonUtils.loadImg(item.imgpath, helper.getView(R.id.img))
                helper.addOnClickListener(R.id.plus)
                    .addOnClickListener(R.id.minus)
                    .setText(R.id.num, item.quantity.toString())
                    .setText(R.id.name, item.name)
                    .setText(R.id.material, "材质：${item.material}")
                    .setText(R.id.specification, "规格：${item.specification}")
                    .setText(R.id.price, "¥${AmountUtils.changeF2YSafe(item.price)}")
            }
        }.apply {
            setOnItemChildClickListener { adapter, view, position ->
                getItem(position)?.let {
                    when (view.id) {
                        R.id.plus -> {
                            // With odlimit 3 and quantity 3 a plus tap only shows the limit toast,
                            // and the labeled return also skips the item refresh below.
                            if (it.quantity == it.odlimit) {
                                toast("该商品限购${it.odlimit}件")
                                return@setOnItemChildClickListener
                            } else {
                                it.quantity++
                                calculateTotalMoney()
                            }
                        }
                        R.id.minus -> {
                            // A minus tap at quantity 1 drops to 0, is put back to 1 and shows a
                            // toast; totals are left alone because nothing changed, but the row is
                            // still refreshed.
                            it.quantity--
                            if (it.quantity < 1) {
                                it.quantity = 1
                                toast("不能再少了")
                            } else {
                                calculateTotalMoney()
                            }
                        }
                    }
                    adapter.refreshNotifyItemChanged(position)
                }
            }
            setOnItemClickListener { adapter, view, position ->
                getItem(position)?.let {
                    // Only checked items count toward the totals, so toggling the check mark
                    // recomputes them at once.
                    it.checked = !it.checked
                    calculateTotalMoney()
                }
                adapter.refreshNotifyItemChanged(position)
            }
        }

    override fun getVmClass(): Class<TrolleyViewModel>? {
        return TrolleyViewModel::class.java
    }

    private lateinit var mHeaderView: View
    override fun initView() {
        initTitle("立即领取", true)
        findViewById<RecyclerView>(R.id.rv).run {
            layoutManager = LinearLayoutManager(this@TrolleyActivity)
            adapter = mAdapter
        }
        // Pull to refresh reloads the list from its start and fetches the default address again.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).init(
            this,
            R.layout.refresh_header_center
        ) {
            vm.refreshGoodsList()
            vm.getDefAddress()
        }
        mAdapter.run {
            // Paging goes through vm.loadGoodsList; RefreshLoadObserver in startObserve appends
            // the next page to the adapter.
            setOnLoadMoreListener({
                vm.loadGoodsList()
            }, findViewById(R.id.rv))
            val headerView =
                LayoutInflater.from(this@TrolleyActivity)
                    .inflate(R.layout.layout_trolley_header, findViewById<RecyclerView>(R.id.rv), false)
            headerView.setOnClickListener {
                // Elvis binds tighter than ==, so a null address or a countflag of 0 opens the
                // edit screen; any other countflag opens the list screen.
                if (vm.defAddress.value?.countflag ?: 0 == 0) {
                    startActivityForResult(
                        Intent(
                            this@TrolleyActivity,
                            AddressEditActivity::class.java
                        ),
                        REQUEST_CODE
                    )
                } else {
                    startActivityForResult(
                        Intent(
                            this@TrolleyActivity,
                            AddressListActivity::class.java
                        ),
                        REQUEST_CODE
                    )
                }
            }
            addHeaderView(headerView)
            // Keeping the header here lets the address setters and the defAddress observer reach
            // its views later.
            mHeaderView = headerView
        }

        findViewById<TextView>(R.id.confirm).setOnClickListener(clickListener)
    }

    override fun initData() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).myAutoRefresh()
        vm.getDefAddress()
    }

    override fun startObserve() {
        super.startObserve()
        vm.goodsList.observe(this, RefreshLoadObserver(mAdapter, findViewById(R.id.refresh_layout), vm.refresh))
        // Runs after the adapter's observer, so a refreshed list, whose goods are unchecked, resets the totals.
        vm.goodsList.observe(this, Observer { calculateTotalMoney() })
        // A null freight counts as 0. Assigning it does not touch fMoneyTotal, so the new freight
        // only enters the total on the next calculateTotalMoney call.
        vm.freight.observe(this, Observer { fMoneyFare = it ?: 0L })
        vm.defAddress.observe(this, Observer { address ->
            if (address != null && address.defflag != 0) {
                mHeaderView.findViewById<TextView>(R.id.tv_address_empty).visibility = View.GONE
                addressDetail = address.province + address.city + address.area + address.deaddress
                addressName = "${address.recname} ${address.mono}"
            } else {
                mHeaderView.findViewById<TextView>(R.id.tv_address_empty).visibility = View.VISIBLE
                addressDetail = ""
                addressName = ""
            }
        })
        // Alipay result status: 9000 paid, 6001 cancelled by the user
        vm.zfbPayResult.observe(this, Observer {
            when (it) {
                "9000" -> {
                    // Status "9000" opens OrderSuccessActivity and closes this screen, so the cart
                    // is not shown again on back.
                    startActivity(
                        Intent(
                            this@TrolleyActivity,
                            OrderSuccessActivity::class.java
                        )
                    )
                    finish()
                }
                "6001" -> {
                    toast("取消支付")
                }
                else -> {
                    toast("支付失败")
                }
            }
        })
    }

    /**
     * Example: item A with price 1500 and quantity 2 is checked, item B with price 800 is not, and
     * freight is 1000. Goods become 3000, count 2 and total 4000. The locals shadow the
     * properties, so the this. assignments are what run the setters.
     */
    fun calculateTotalMoney() {
        var fMoneyGoods = 0L
        var goodsCount = 0
        mAdapter.data.forEach {
            if (it.checked) {
                fMoneyGoods += it.price * it.quantity
                goodsCount += it.quantity
            }
        }
        this.fMoneyGoods = fMoneyGoods
        // With nothing checked the total is 0 rather than the freight alone.
        this.fMoneyTotal = if (goodsCount > 0) fMoneyFare + fMoneyGoods else 0
        this.goodsCount = goodsCount
    }

    /**
     * Built on first confirm and reused afterwards. The callback reads the checked items when
     * payment is chosen, not when the dialog is created, and hands vm.pay the dialog's argument
     * first.
     */
    private val payPop by lazy(LazyThreadSafetyMode.NONE) {
        PayTypeDialog(this) {
            val dataList = arrayListOf<CommodityItem>()
            var fMoney = 0L
            mAdapter.data.forEach {
                if (it.checked) {
                    // This sum covers goods only, so the amount sent to vm.pay does not include
                    // freight.
                    fMoney += it.price * it.quantity
                    dataList.add(it)
                }
            }
            val commodityList = gson.toJson(dataList)
            vm.pay(it, this@TrolleyActivity, commodityList, fMoney)
        }
    }
    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.confirm -> {
                // Goods are checked before the address, so an empty selection reports the goods
                // message even when the address is also missing.
                if (goodsCount <= 0) {
                    toast("请选择商品")
                    return@OnClickListener
                }
                if (addressName.isEmpty() || addressDetail.isEmpty()) {
                    toast("请选择收货地址")
                    return@OnClickListener
                }
                XPopup.Builder(this@TrolleyActivity).asCustom(payPop).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The address is cleared before it is fetched again, so the header shows the empty state
        // until the defAddress observer fills it back in.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mHeaderView.findViewById<TextView>(R.id.tv_address_empty).visibility = View.VISIBLE
            addressDetail = ""
            addressName = ""
            vm.getDefAddress()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A payment result can come back to this running activity as a new intent; only the extra
        // "wx" equal to "success" acts, and any other value is ignored.
        val wxpay = intent?.getStringExtra("wx") ?: ""
        if (wxpay == "success") {
            startActivity(Intent(this@TrolleyActivity, OrderSuccessActivity::class.java))
            finish()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_trolley
    }
}
