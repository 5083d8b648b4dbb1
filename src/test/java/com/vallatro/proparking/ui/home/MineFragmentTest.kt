/*
 * Opens MainActivity's fourth tab for a logged-in user. It checks the masked phone number and the
 * counts of bound move codes, lose codes and orders, then taps each row and checks the screen and
 * extras it starts. A RESULT_OK from the move-code list must reload the count. Codes are bound
 * directly through XWCApi and deleted again at the end.
 */
package com.vallatro.proparking.ui.home

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.R
import com.vallatro.proparking.login
import com.vallatro.proparking.model.api.XWCApi
import com.vallatro.proparking.start
import com.vallatro.proparking.ui.code.CodeListActivity
import com.vallatro.proparking.ui.login.PhoneActivity
import com.vallatro.proparking.ui.orders.OrderListActivity
import com.vallatro.proparking.ui.setting.HelpActivity
import com.vallatro.proparking.ui.setting.SettingActivity
import com.vallatro.proparking.ui.trolley.AddressListActivity
import com.vallatro.proparking.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MineFragmentTest : AppTest() {

    /**
     * Takes the first issued code of that type that has no owner, binds it, expects result 0, and
     * returns its number.
     */
    private fun bindFree(type: Int) = runBlocking {
        val no = server.issuedCodes(type).first { server.code(it).owner == null }
        assertEquals(0, XWCApi().bindCode(no, type, "1", "奔驰", "C", "沪", "A12345").result)
        no
    }

    @Test
    fun showsPhoneAndCountsAndOpensEachRow() {
        val phone = "13800005678"
        login(phone)
        // One move code and two lose codes, so the counts read 1 and 2.
        val bound = listOf(bindFree(1), bindFree(2), bindFree(2))
        val main = start(MainActivity::class.java).get()
        main.findViewById<ViewGroup>(R.id.bottom_tab).getChildAt(3).performClick()
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        waitUntil { text(R.id.tv_phone).isNotEmpty() }
        // The greeting shows the phone with its middle four digits masked, and the user has no
        // orders.
        assertEquals(listOf("hi,138****5678", "1", "2", "0"), listOf(R.id.tv_phone, R.id.move_num, R.id.lose_num, R.id.order_num).map(::text))

        val rows = mapOf(R.id.ll_order to OrderListActivity::class.java, R.id.help to HelpActivity::class.java,
            R.id.address_group to AddressListActivity::class.java, R.id.phone to PhoneActivity::class.java,
            R.id.iv_setting to SettingActivity::class.java, R.id.ll_lose to CodeListActivity::class.java)
        // Each intent is peeked for checking and then taken off the queue, so the next row's start
        // is the next one seen.
        for ((id, screen) in rows) {
            main.findViewById<android.view.View>(id).performClick()
            assertEquals(screen.name, shadowOf(main).peekNextStartedActivity().component!!.className)
            // The settings screen receives the customer-service phone number.
            if (id == R.id.iv_setting) assertEquals("4001234567", shadowOf(main).peekNextStartedActivity().getStringExtra("csPhoneNo"))
            if (id == R.id.ll_lose) assertEquals(2, shadowOf(main).peekNextStartedActivity().getIntExtra("codeType", 0))
            shadowOf(main).nextStartedActivity
        }
        main.findViewById<android.view.View>(R.id.ll_move).performClick()
        val list = shadowOf(main).nextStartedActivity
        assertEquals(1, list.getIntExtra("codeType", 0))
        // A second move code is bound before the result arrives, so the reload must show 2.
        val more = bindFree(1)
        shadowOf(main).receiveResult(list, Activity.RESULT_OK, null)
        waitUntil { text(R.id.move_num) == "2" }
        // Unbinds every code this test bound.
        runBlocking { (bound + more).forEach { XWCApi().delCode(it) } }
    }
}
