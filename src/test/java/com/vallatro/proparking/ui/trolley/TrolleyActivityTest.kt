/*
 * Tests TrolleyActivity end to end: selecting goods and the totals, the address header, the checks
 * before paying, and paying by Alipay or WeChat. open logs in and waits for the three goods. row
 * is shifted by one because adapter position 0 is the address header, which header reads.
 * PayTask.paidForTests decides whether the Alipay call succeeds, and it is reset after each test.
 * The WeChat tests keep the ActivityController, so a reply from WXPayEntryActivity can be
 * delivered to the same TrolleyActivity with newIntent.
 */
package com.vallatro.proparking.ui.trolley

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.channel.a.a as MMessageUtil
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.R
import com.vallatro.proparking.lastToast
import com.vallatro.proparking.login
import com.vallatro.proparking.model.ShopRepository
import com.vallatro.proparking.row
import com.vallatro.proparking.server.ParkingServer
import com.vallatro.proparking.settle
import com.vallatro.proparking.start
import com.vallatro.proparking.texts
import com.vallatro.proparking.waitUntil
import com.vallatro.proparking.wxapi.WXPayEntryActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowLog

class TrolleyActivityTest : AppTest() {
    private lateinit var t: TrolleyActivity
    private lateinit var trolley: ActivityController<TrolleyActivity>

    @After
    fun unpaid() {
        // Reset after every test, so a successful Alipay result never carries over into the next
        // one.
        PayTask.paidForTests = false
    }

    private fun open(phone: String) {
        login(phone)
        t = start(TrolleyActivity::class.java).get()
        // Three goods is the count that every test here expects from the server.
        waitUntil { settle(50); t.mAdapter.data.size == 3 }
    }

    /**
     * pos + 1 skips the header at position 0, so row(-1) reaches the header itself.
     */
    private fun row(pos: Int) = t.findViewById<RecyclerView>(R.id.rv).row(pos + 1)

    private fun tap(pos: Int, id: Int = 0) = row(pos).let { if (id == 0) it else it.findViewById(id) }.performClick()
    private fun text(id: Int) = t.findViewById<TextView>(id).text.toString()
    /**
     * Returns the count, the goods sum and the total with freight, in that order.
     */
    private fun totals() = listOf(text(R.id.goods_count), text(R.id.goods_money), text(R.id.total_money))
    private fun header(id: Int) = row(-1).findViewById<TextView>(id)

    private fun addAddress(phone: String) = runBlocking {
        ShopRepository.instance.addAddress("张三", phone, "浙江省", "杭州市", "西湖区", "330106", "文三路1号")
    }

    /**
     * Taps the parent of the empty-address line. The address is then added straight to the
     * repository, and the editor's RESULT_OK is handed back.
     */
    private fun addressThroughHeader(phone: String) {
        (header(R.id.tv_address_empty).parent as View).performClick()
        val edit = shadowOf(t).nextStartedActivityForResult
        assertEquals(AddressEditActivity::class.java.name, edit.intent.component!!.className)
        addAddress(phone)
        shadowOf(t).receiveResult(edit.intent, Activity.RESULT_OK, null)
        // The header fills in once the reload triggered by RESULT_OK has returned.
        waitUntil { header(R.id.tv_name).text.isNotEmpty() }
    }

    private fun confirm(): View {
        t.findViewById<View>(R.id.confirm).performClick()
        settle()
        // Returns the decor view, where the payment popup's views can be found after settling.
        return t.window.decorView
    }

    @Test
    fun goodsChecksLimitsAndTotals() {
        open("13713000017")
        assertEquals(listOf("挪车码贴纸", "材质：PVC", "规格：8cm×8cm", "¥9.90", "-", "1", "+"), row(0).texts())
        // Freight is ¥6.00, but it only counts once something is selected: with nothing checked
        // the total stays ¥0.00.
        assertEquals("¥6.00", text(R.id.fare_money))
        assertEquals(listOf("共0件", "¥0.00", "¥0.00"), totals())
        tap(0)
        assertTrue(row(0).findViewById<View>(R.id.check).isSelected)
        // One ¥9.90 good gives 9.90 + 6.00 freight = 15.90.
        assertEquals(listOf("共1件", "¥9.90", "¥15.90"), totals())
        // From a quantity of 1, two taps reach 3. The third tap is refused at the limit of 3.
        repeat(3) { tap(1, R.id.plus) }
        assertEquals("该商品限购3件", lastToast())
        assertEquals("3", row(1).findViewById<TextView>(R.id.num).text)
        tap(1)
        // 1×9.90 + 3×15.90 = 57.60 for the goods, plus 6.00 freight gives 63.60.
        assertEquals(listOf("共4件", "¥57.60", "¥63.60"), totals())
        // Minus takes the second good down to 2 (¥31.80). Minus on the first good at quantity 1 is
        // refused. The total becomes 9.90 + 31.80 + 6.00 = 47.70.
        tap(1, R.id.minus)
        tap(0, R.id.minus)
        assertEquals("不能再少了", lastToast())
        assertEquals("1", row(0).findViewById<TextView>(R.id.num).text)
        assertEquals("¥47.70", text(R.id.total_money))
        // Unchecking both goods brings every total back to zero.
        tap(0); tap(1)
        assertEquals(listOf("共0件", "¥0.00", "¥0.00"), totals())
        // the address header: empty line, then the default address once the editor returns
        assertEquals(View.VISIBLE, header(R.id.tv_address_empty).visibility)
        addressThroughHeader("13713000017")
        assertEquals(View.GONE, header(R.id.tv_address_empty).visibility)
        assertEquals("张三 13713000017" to "浙江省杭州市西湖区文三路1号", header(R.id.tv_name).text.toString() to header(R.id.tv_address_detail).text.toString())
        // a pull refresh brings the goods back unchecked, and the totals with them
        tap(0)
        assertEquals("共1件", text(R.id.goods_count))
        t.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        waitUntil { settle(50); text(R.id.goods_count) == "共0件" }
        assertEquals(listOf("共0件", "¥0.00", "¥0.00"), totals())
        confirm()
        // With nothing selected, confirm is refused and no popup opens.
        assertEquals("请选择商品", lastToast())
    }

    @Test
    fun payChecksThenAlipay() {
        open("13713000018")
        confirm()
        assertEquals("请选择商品", lastToast())
        tap(0)
        confirm()
        // With goods selected but no address, confirm asks for an address.
        assertEquals("请选择收货地址", lastToast())
        addressThroughHeader("13713000018")
        val pop = confirm()
        assertTrue(pop.texts().contains("选择支付方式"))
        // WeChat is the default choice. Tapping rl_zfb moves the selection to Alipay.
        assertTrue(pop.findViewById<View>(R.id.iv_wx_check).isSelected)
        pop.findViewById<View>(R.id.rl_zfb).performClick()
        assertTrue(pop.findViewById<View>(R.id.iv_zfb_check).isSelected)
        assertFalse(pop.findViewById<View>(R.id.iv_wx_check).isSelected)
        val before = server.orders().size
        pop.findViewById<View>(R.id.tv_pay).performClick()
        // With paidForTests false the Alipay call fails, but the order has already been created on
        // the server.
        waitUntil { lastToast() == "支付失败" }
        val order = server.orders().last()
        assertEquals(before + 1, server.orders().size)
        // paytype 2 is what this Alipay order carries, while the WeChat orders below carry 1.
        // Amounts are in cents: one 990 good and 600 freight.
        assertEquals(listOf(2L, 990L, 600L), listOf(order.paytype.toLong(), order.gdmoney, order.freight))
        assertEquals(listOf("挪车码贴纸" to 1), order.items.map { it.name to it.quantity })
        assertEquals("张三 13713000018 浙江省杭州市西湖区文三路1号", "${order.recname} ${order.mono} ${order.address}")
        // Paying again with paidForTests set succeeds: TrolleyActivity finishes and starts
        // OrderSuccessActivity.
        PayTask.paidForTests = true
        pop.findViewById<View>(R.id.tv_pay).performClick()
        waitUntil { t.isFinishing }
        assertEquals(OrderSuccessActivity::class.java.name, shadowOf(t).nextStartedActivity.component!!.className)
    }

    /**
     * Logs in with an address already stored, then selects the second good and raises it to 2
     * (3180 = 2×1590). It pays by WeChat and returns the order the server created.
     */
    private fun payByWeChat(phone: String): ParkingServer.Order {
        login(phone)
        addAddress(phone)
        // The controller is kept so the WeChat reply can later be delivered to this same activity
        // with newIntent.
        trolley = start(TrolleyActivity::class.java)
        t = trolley.get()
        waitUntil { settle(50); t.mAdapter.data.size == 3 && header(R.id.tv_name).text.isNotEmpty() }
        tap(1); tap(1, R.id.plus)
        confirm().findViewById<View>(R.id.tv_pay).performClick()
        // The WeChat SDK refuses to send in the test environment. This log line from it is the
        // sign that the request got as far as sending.
        waitUntil { "sendReq failed for wechat app signature check failed" in ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").map { it.msg } }
        return server.orders().last().also { assertEquals(listOf(1L, 3180L), listOf(it.paytype.toLong(), it.gdmoney)) }
    }

    /**
     * MadePayReq records every PayReq that gets constructed. The modelpay package is instrumented
     * so that this shadow's constructor hook runs.
     */
    @Test
    @Config(shadows = [MadePayReq::class], instrumentedPackages = ["com.tencent.mm.opensdk.modelpay"])
    fun weChatRequestCarriesTheServerSignature() {
        val order = payByWeChat("13713000019")
        val req = MadePayReq.made.last()
        assertEquals(listOf(order.prepayid, "Sign=WXPay"), listOf(req.prepayId, req.packageValue))
        // The signature comes from the server as 32 uppercase hex characters.
        assertTrue(req.sign.matches(Regex("[0-9A-F]{32}")))
    }

    @Test
    fun weChatSuccessAnswerOpensOrderSuccess() {
        val order = payByWeChat("13713000020")
        // Builds a success answer (errCode 0) for the same prepay id, written into the extras by
        // PayResp.toBundle.
        val extras = Bundle().also { PayResp().apply { errCode = 0; prepayId = order.prepayid }.toBundle(it) }
        val answer = Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", "pay")
            .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", MMessageUtil.a("pay", 1, "com.tencent.mm"))
        val entry = start(WXPayEntryActivity::class.java, answer).get()
        // The entry activity finishes at once and starts TrolleyActivity with the wx extra set to
        // success.
        assertTrue(entry.isFinishing)
        val back = shadowOf(entry).nextStartedActivity
        assertEquals(TrolleyActivity::class.java.name to "success", back.component!!.className to back.getStringExtra("wx"))
        // Delivering that intent through the kept controller makes the open TrolleyActivity finish
        // and start OrderSuccessActivity.
        trolley.newIntent(back)
        assertTrue(t.isFinishing)
        assertEquals(OrderSuccessActivity::class.java.name, shadowOf(t).nextStartedActivity.component!!.className)
    }
}

/** Keeps each PayReq the app builds, for reading its fields once filled. */
@Implements(className = "com.tencent.mm.opensdk.modelpay.PayReq", isInAndroidSdk = false)
class MadePayReq {
    /**
     * The PayReq being constructed, injected by Robolectric.
     */
    @RealObject
    lateinit var real: PayReq

    /**
     * Runs for each PayReq constructed. The fields are filled in after construction, so the list
     * keeps the objects themselves, and the test reads them once payByWeChat returns.
     */
    @Implementation
    fun __constructor__() {
        made += real
    }

    companion object {
        /**
         * Shared by all tests and never cleared, so the test reads only the last() entry.
         */
        val made = mutableListOf<PayReq>()
    }
}
