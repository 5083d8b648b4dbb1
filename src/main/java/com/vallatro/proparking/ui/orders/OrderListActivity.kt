/*
 * Shows the user's order list as a paged, pull-to-refresh RecyclerView and opens an order's detail
 * screen when a row is tapped. initView wires the adapter, load-more (vm.loadOrderList) and
 * pull-to-refresh (vm.refreshOrderList). initData starts the first load through the refresh
 * layout. startObserve feeds vm.orderList into the adapter and refresh layout through
 * RefreshLoadObserver, and on page 1 swaps in the error or empty view when no rows arrive.
 */
package com.vallatro.proparking.ui.orders

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallatro.proparking.R
import com.vallatro.proparking.base.BaseVMActivity
import com.vallatro.proparking.custom.RefreshLoadObserver
import com.vallatro.proparking.custom.MyGoodsLayout
import com.vallatro.proparking.custom.staticui.qmui.alpha.QMUIAlphaTextView
import com.vallatro.proparking.custom.staticui.qmui.layout.QMUIConstraintLayout
import com.vallatro.proparking.model.bean.OrderItem
import com.vallatro.proparking.utils.AmountUtils
import com.vallatro.proparking.utils.CommonUtils
import com.vallatro.proparking.utils.init
import com.vallatro.proparking.utils.initTitle
import com.vallatro.proparking.utils.itemPadding
import com.vallatro.proparking.utils.myAutoRefresh
import kotlinx.android.synthetic.main.activity_order_list.*
import kotlin.LazyThreadSafetyMode

/**
 * 我的订单
 */
class OrderListActivity : BaseVMActivity<OrderListViewModel>() {


    /**
     * 数据为空时显示的view 在用到时才会被懒加载初始化
     */
    private val emptyView: View by lazy(LazyThreadSafetyMode.NONE) {

        // rv is passed as parent with attachToRoot false, so the root's layout params come from
        // the RecyclerView while the adapter decides where the view is attached.
        val emptyView = layoutInflater.inflate(R.layout.state_empty, rv, false)
        emptyView.findViewById<TextView>(R.id.tv_content_1).text = "一个订单都没有哦～"
        emptyView.findViewById<TextView>(R.id.tv_content_2).text = "给自己定个小目标，先下一单"
        // The action button in the shared empty layout is hidden, so this empty state offers no
        // action.
        emptyView.findViewById<QMUIAlphaTextView>(R.id.tv_action).visibility = View.GONE
        CommonUtils.loadImg(R.drawable.ic_empty_order, emptyView.findViewById<ImageView>(R.id.iv))
        emptyView
    }

    /**
     * 加载失败时显示的view 在用到时才会被懒加载初始化
     */
    private val errorView: View by lazy(LazyThreadSafetyMode.NONE) {

        val errorView = layoutInflater.inflate(R.layout.state_error, rv, false)
        // Retry goes through the refresh layout rather than the view model, so it runs the same
        // refresh path as a pull-down.
        errorView.findViewById<QMUIAlphaTextView>(R.id.tv_refresh).setOnClickListener {
            refresh_layout.myAutoRefresh()
        }
        errorView
    }

    /**
     * 用于显示data的adapter
     */
    private val mAdapter =

        object : BaseQuickAdapter<OrderItem, BaseViewHolder>(R.layout.item_order) {

            // Binds one order row; runs again each time a holder is reused, so every field and
            // visibility is set on every call.
            override fun convert(helper: BaseViewHolder, item: OrderItem) {
                (helper.itemView as QMUIConstraintLayout).setChangeAlphaWhenPress(true)
                //商品图片
                helper.getView<MyGoodsLayout>(R.id.goods_layout).setImages(item.imgpaths.split(","))
                // Visibility depends on glistnum: with 1 the goods name and "xN" show and "共N件" is
                // gone; with 3 the name and "xN" are hidden and "共N件" shows.
                helper.setText(R.id.price, "¥${AmountUtils.changeF2YSafe(item.money)}")//总金额
                    .setText(R.id.count, "共${item.goodsnum}件")//共几件
                    .setText(R.id.tv_count_1, "x${item.goodsnum}")//购买几件
                    .setText(R.id.goods_name, item.name)//商品名称
                    .setVisible(R.id.goods_name, (item.glistnum == 1))//只有一种商品才显示商品名称
                    .setVisible(R.id.tv_count_1, (item.glistnum == 1))//只有一种商品才显示购买几件
                    .setGone(R.id.count, (item.glistnum != 1))//只有多种商品才显示共几件
                    .setText(R.id.time, "下单时间：${item.createtime}")//下单时间
            }
        }.apply {
            //点击进入详情
            setOnItemClickListener { _, _, position ->
                val item = getItem(position)

                // getItem returns null for a position outside the data, so the click is ignored
                // then.
                if (item != null) {
                    val intent = Intent(this@OrderListActivity, OrderDetailActivity::class.java)
                    // The detail screen receives only the order number, under
                    // OrderDetailActivity.ORDER_NO.
                    intent.putExtra(OrderDetailActivity.ORDER_NO, item.orderno)
                    this@OrderListActivity.startActivity(intent)
                }
            }
        }

    override fun getLayoutResId(): Int = R.layout.activity_order_list

    override fun getVmClass(): Class<OrderListViewModel>? = OrderListViewModel::class.java

    override fun initView() {
        initTitle("我的订单", true, true)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mAdapter
        rv.itemPadding(0, 15, 15, 15)
        // Load-more is bound to rv and asks the view model for the next page.
        mAdapter.setOnLoadMoreListener({ vm.loadOrderList() }, rv)
        // Pull-down calls refreshOrderList, which restarts the list from its first page.
        refresh_layout.init(this) { vm.refreshOrderList() }
    }

    override fun initData() {
        // The first load is triggered through the refresh layout, so its refresh callback and
        // indicator are used instead of calling the view model directly.
        refresh_layout.myAutoRefresh()
    }

    override fun startObserve() {
        super.startObserve()
        vm.run {
            // RefreshLoadObserver gets the adapter, the refresh layout and vm.refresh, and also
            // calls the lambda below with each received list and its page number.
            orderList.observe(
                this@OrderListActivity,
                RefreshLoadObserver(mAdapter, refresh_layout, refresh) { list, page ->
                    if (page == 1) {
                        // Only when page is 1 is the empty view swapped: a null list shows the
                        // error view, an empty list shows the empty-state view, and a non-empty
                        // list leaves it unchanged.
                        when {
                            //为空 全局网络错误
                            list == null -> mAdapter.setEmptyView(errorView)
                            //为空 显示为空的状态界面
                            list.isEmpty() -> mAdapter.setEmptyView(emptyView)
                        }
                    }
                }
            )
        }

    }
}
