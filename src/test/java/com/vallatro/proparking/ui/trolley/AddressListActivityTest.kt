/*
 * Follows AddressListActivity through several stages: a network error, the empty state, two pages
 * of addresses, setting a default and editing one through AddressEditActivity. rows waits until
 * the adapter holds a given count and at least one row has bound its check view. Results from the
 * add and edit screens are handed back with receiveResult, which makes the list reload.
 */
package com.vallatro.proparking.ui.trolley

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.R
import com.vallatro.proparking.login
import com.vallatro.proparking.model.ShopRepository
import com.vallatro.proparking.model.bean.Address
import com.vallatro.proparking.row
import com.vallatro.proparking.settle
import com.vallatro.proparking.start
import com.vallatro.proparking.texts
import com.vallatro.proparking.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AddressListActivityTest : AppTest() {
    private lateinit var a: AddressListActivity
    private val rv get() = a.findViewById<RecyclerView>(R.id.rv)

    private fun row(pos: Int) = rv.row(pos)

    /**
     * Checking for a bound check view as well as the count stops rows from being read before they
     * are bound.
     */
    private fun rows(n: Int) = waitUntil { settle(50); rv.adapter!!.itemCount == n && rv.findViewById<View>(R.id.check) != null }

    @Test
    fun pagesSetsDefaultEditsAndAdds() {
        val phone = "13713000191"
        login(phone)
        // With the server down, the first load shows the network error and hides the add button.
        server.setDown(true)
        a = start(AddressListActivity::class.java).get()
        waitUntil { settle(50); a.texts().contains("网络出错了，请检查网络后重试") }
        assertEquals(View.GONE, a.findViewById<View>(R.id.add_address).visibility)
        server.setDown(false)
        a.findViewById<View>(R.id.tv_refresh).performClick()
        waitUntil { settle(50); a.texts().contains("还没添加收货地址哦～") }
        a.findViewById<View>(R.id.tv_action).performClick()
        val add = shadowOf(a).nextStartedActivityForResult
        // The add action starts the editor with no address extra, which puts it in add mode.
        assertNull(add.intent.extras?.get("address"))
        // The addresses are written straight to the repository. A RESULT_OK is then handed back as
        // if the editor had saved them, which triggers the reload.
        runBlocking { (1..26).forEach { ShopRepository.instance.addAddress("收件人$it", phone, "上海市", "市辖区", "徐汇区", "310104", "漕溪路${it}号") } }
        shadowOf(a).receiveResult(add.intent, Activity.RESULT_OK, null)
        // 26 addresses give a first page of 25 rows.
        rows(25)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.add_address).visibility)
        assertEquals(listOf("收件人1 $phone", "上海市市辖区徐汇区漕溪路1号", "编辑"), row(0).texts())
        // Fetching row 24, the last row of the first page, brings in the 26th.
        row(24)
        rows(26)
        assertEquals("收件人26 $phone", row(25).texts()[0])
        // set default: the check moves from the first row to the tapped one
        row(2).performClick()
        // The new default also shows up on the server, on the user's third address.
        waitUntil { row(2).findViewById<View>(R.id.check).isSelected }
        assertFalse(row(0).findViewById<View>(R.id.check).isSelected)
        assertEquals(1, server.user(phone).addresses[2].adddefault)
        // edit through the editor, then the list reloads from its first page
        row(2).findViewById<View>(R.id.edit).performClick()
        val edit = shadowOf(a).nextStartedActivityForResult
        // The editor is built from the same intent the list sent, so it edits the address carried
        // in that intent's extra.
        val editor = Robolectric.buildActivity(AddressEditActivity::class.java, edit.intent).setup().get()
        assertEquals(server.user(phone).addresses[2].sid, edit.intent.getParcelableExtra<Address>("address")!!.sid)
        editor.findViewById<EditText>(R.id.et_name).setText("李四")
        editor.findViewById<View>(R.id.tv_complete).performClick()
        waitUntil { editor.isFinishing }
        // The editor's own result code is passed back, so the reload depends on what the editor
        // actually set.
        shadowOf(a).receiveResult(edit.intent, shadowOf(editor).resultCode, null)
        rows(25)
        waitUntil { row(2).texts()[0] == "李四 $phone" }
        // The edited address is still the default after the reload.
        assertTrue(row(2).findViewById<View>(R.id.check).isSelected)
    }
}
