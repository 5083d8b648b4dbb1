/*
 * Seeds 26 orders for one user through XWCApi, then checks OrderListActivity's paged list and the
 * detail page a row opens. Rows are compared with the server's own orders, reversed so that the
 * newest order comes first. The first page holds 25 rows, and reaching its last row brings in the
 * 26th. A row with several goods shows one image per good. A row with a single good shows that
 * good's name and quantity.
 */
package com.vallatro.proparking.ui.orders

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.R
import com.vallatro.proparking.login
import com.vallatro.proparking.model.ShopRepository
import com.vallatro.proparking.model.api.XWCApi
import com.vallatro.proparking.next
import com.vallatro.proparking.row
import com.vallatro.proparking.settle
import com.vallatro.proparking.start
import com.vallatro.proparking.texts
import com.vallatro.proparking.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class OrderListActivityTest : AppTest() {
    private lateinit var rv: RecyclerView

    private fun row(pos: Int) = rv.row(pos)

    /**
     * Collects the ImageView inside each visible slot of goods_layout. Hidden slots are skipped,
     * so the count equals the number of goods shown.
     */
    private fun images(row: View) = row.findViewById<ViewGroup>(R.id.goods_layout).let { g ->
        (0 until g.childCount).map { g.getChildAt(it) }.filter { it.visibility == View.VISIBLE }.map { (it as ViewGroup).getChildAt(0) as ImageView }
    }

    @Test
    fun listsStoredOrdersAndOpensTheDetail() {
        login("13713000221")
        runBlocking {
            ShopRepository.instance.addAddress("孙七", "13713000221", "浙江省", "宁波市", "鄞州区", "330212", "天童路9号")
            val sid = ShopRepository.instance.getDefAddress().sid
            // Builds the JSON array that createOrder takes, with one object per triple holding
            // sid, price and quantity. For example, Triple(1, 990, 2) gives
            // [{"sid":1,"price":990,"quantity":2}].
            fun order(vararg items: Triple<Int, Long, Int>) = """[${items.joinToString(",") { """{"sid":${it.first},"price":${it.second},"quantity":${it.third}}""" }}]"""
            // 25 single-good orders come first and one mixed order last. The newest, shown first,
            // is therefore the mixed one, and the list needs a second page. Amounts are in cents:
            // 990×2 = 1980.
            repeat(25) { XWCApi().createOrder(order(Triple(1, 990, 2)), 1980, sid, 600, 2) }
            // Goods total 1590 + 2390×2 = 6370, and adding the 600 freight gives the ¥69.70 shown
            // in the row.
            XWCApi().createOrder(order(Triple(2, 1590, 1), Triple(3, 2390, 2)), 6370, sid, 600, 1)
        }
        // Reversed so that index 0 is the last order created, matching the list's order.
        val mine = server.orders().filter { it.mono == "13713000221" }.reversed()
        val list = start(OrderListActivity::class.java).get()
        rv = list.findViewById(R.id.rv)
        // Each check settles 50 ms first, so the wait keeps the UI moving until the first page of
        // 25 arrives.
        waitUntil { settle(50); rv.adapter!!.itemCount == 25 }
        val many = row(0)
        assertEquals(2, images(many).size)
        // The mixed order's row shows its creation time, the item count 1 + 2 = 3, and the paid
        // total.
        assertEquals(listOf("下单时间：${mine[0].createtime}", "共3件", "¥69.70"), many.texts())
        val single = row(1)
        assertEquals(1, images(single).size)
        // The single-good row shows the total 990×2 + 600 freight = 2580, which is ¥25.80.
        assertEquals(listOf("下单时间：${mine[1].createtime}", "挪车码贴纸", "x2", "¥25.80"), single.texts())
        // Waits until every image in the mixed row has a drawable loaded.
        waitUntil { settle(50); images(many).all { it.drawable != null } }
        // Fetching row 24, the end of the first page, is what brings in the next page here.
        row(24)
        waitUntil { settle(50); rv.adapter!!.itemCount == 26 }

        row(0).performClick()
        val detail = next(list)
        waitUntil { detail.texts().contains("孙七") }
        // The detail page lists each good with its spec, price and quantity. Then come the goods
        // sum ¥63.70, freight ¥6.00 and the paid total ¥69.70.
        assertEquals(listOf("订单详情", "孙七", "13713000221", "浙江省宁波市鄞州区天童路9号",
            "防丢码钥匙扣", "亚克力", "5cm×5cm", "¥15.90", "x1", "挪车码+防丢码套装", "PVC/亚克力", "2件装", "¥23.90", "x2",
            "商品金额", "¥63.70", "运费", "¥6.00", "共3件商品,实付", "¥69.70", "下单时间：${mine[0].createtime}"), detail.texts())
    }
}
