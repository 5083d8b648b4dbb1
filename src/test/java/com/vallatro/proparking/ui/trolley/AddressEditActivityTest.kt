/*
 * Drives AddressEditActivity in add, edit and delete modes and checks what the server then holds.
 * open starts the activity with an optional bundle: with none the screen adds a new address, and
 * with an address extra it edits that one. The region picker is a TabLayout over three lists, rv1
 * to rv3. shown gives the index of the visible list, pick taps a label in it, and region opens the
 * picker, picks each level and confirms. Every save or delete ends with RESULT_OK, which finished
 * returns.
 */
package com.vallatro.proparking.ui.trolley

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.R
import com.vallatro.proparking.lastToast
import com.vallatro.proparking.login
import com.vallatro.proparking.model.ShopRepository
import com.vallatro.proparking.settle
import com.vallatro.proparking.start
import com.vallatro.proparking.texts
import com.vallatro.proparking.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class AddressEditActivityTest : AppTest() {
    private lateinit var e: AddressEditActivity

    private fun open(address: Bundle? = null) {
        // Extras are copied from the bundle only when one is given. With null, the intent carries
        // no extras and the form opens empty.
        e = start(AddressEditActivity::class.java, Intent(RuntimeEnvironment.getApplication(), AddressEditActivity::class.java).apply { address?.let(::putExtras) }).get()
    }

    private fun type(id: Int, text: String) = e.findViewById<EditText>(id).setText(text)
    private fun click(id: Int) = e.findViewById<View>(id).performClick()
    private fun tabs() = e.findViewById<TabLayout>(R.id.tabLayout).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }
    /**
     * Gives 0, 1 or 2 for the visible list, or −1 if none is visible.
     */
    private fun shown() = listOf(R.id.rv1, R.id.rv2, R.id.rv3).indexOfFirst { e.findViewById<View>(it).visibility == View.VISIBLE }

    /** Taps the row labelled [label] in the picker's list that is showing. */
    private fun pick(label: String) {
        // Settles with no delay first, so the list for the current tab is bound before its
        // children are read.
        settle(0)
        val rv = e.findViewById<RecyclerView>(listOf(R.id.rv1, R.id.rv2, R.id.rv3)[shown()])
        (0 until rv.childCount).map { rv.getChildAt(it) as TextView }.first { it.text == label }.performClick()
    }

    private fun region(vararg labels: String) {
        click(R.id.tv_province)
        settle()
        labels.forEach(::pick)
        click(R.id.tv_confirm)
        settle()
    }

    /**
     * Flattens each saved address to name, phone, joined region, region code and detail so the
     * asserts can compare plain lists.
     */
    private fun saved(phone: String) = server.user(phone).addresses.map { listOf(it.recname, it.mono, it.province + it.city + it.area, it.pkcode, it.deaddress) }

    private fun finished(): Int {
        waitUntil { e.isFinishing }
        // Waits until the editor is finishing, then returns the result code it set.
        return shadowOf(e).resultCode
    }

    @Test
    fun addsUpdatesAndDeletes() {
        val phone = "13713000201"
        login(phone)
        open()
        assertEquals("新增收货地址", e.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(View.GONE, e.findViewById<View>(R.id.tv_del).visibility)
        type(R.id.et_name, "王五")
        type(R.id.et_phone, phone)
        click(R.id.tv_province)
        settle()
        // The first level lists four provinces.
        assertEquals(listOf("北京市", "上海市", "浙江省", "广东省"), e.findViewById<View>(R.id.rv1).texts())
        pick("北京市")
        // Picking 北京市 puts 市辖区 on the second tab by itself and jumps straight to the third list,
        // index 2.
        assertEquals(listOf("北京市", "市辖区", "请选择") to 2, tabs() to shown())
        settle(0)
        assertEquals(listOf("东城区", "西城区", "朝阳区", "海淀区"), e.findViewById<View>(R.id.rv3).texts())
        // Confirming before the last level has been picked is refused with a toast.
        click(R.id.tv_confirm)
        assertEquals("请选择地址", lastToast())
        pick("海淀区")
        click(R.id.tv_confirm)
        settle()
        assertEquals("北京市市辖区海淀区", e.findViewById<TextView>(R.id.tv_province).text)
        type(R.id.et_address, "中关村大街1号")
        click(R.id.tv_complete)
        assertEquals(Activity.RESULT_OK, finished())
        // The region code 110108 is saved together with the district that was picked.
        assertEquals(listOf(listOf("王五", phone, "北京市市辖区海淀区", "110108", "中关村大街1号")), saved(phone))

        // The stored default address is passed in as a parcelable, which puts the screen in edit
        // mode with the fields filled in.
        val stored = Bundle().apply { putParcelable("address", runBlocking { ShopRepository.instance.getDefAddress() }) }
        open(stored)
        assertEquals("编辑收货地址", e.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(listOf("王五", phone, "北京市市辖区海淀区", "中关村大街1号"),
            listOf(R.id.et_name, R.id.et_phone, R.id.tv_province, R.id.et_address).map { e.findViewById<TextView>(it).text.toString() })
        type(R.id.et_name, "王小五")
        // Picking a new region in edit mode replaces all three levels.
        region("广东省", "深圳市", "南山区")
        click(R.id.tv_complete)
        assertEquals(Activity.RESULT_OK, finished())
        // single() also shows that the edit updated the one address instead of adding a second.
        assertEquals("王小五", saved(phone).single()[0])
        assertEquals("广东省深圳市南山区", saved(phone).single()[2])

        open(stored)
        click(R.id.tv_del)
        settle()
        // Delete asks for confirmation first. The address is only removed after confirm is tapped.
        assertTrue(e.texts().contains("地址删除后不可恢复，是否确认删除？"))
        click(R.id.confirm)
        assertEquals(Activity.RESULT_OK, finished())
        assertEquals(emptyList<Any>(), saved(phone))
    }

    @Test
    fun checksRunInScreenOrder() {
        login("13713000202")
        open()
        val toasts = mutableListOf<String?>()
        // Each step fills in one more field, in screen order. A name of only spaces counts as
        // empty.
        val steps = listOf({ type(R.id.et_name, "  ") }, { type(R.id.et_name, "赵六") }, { type(R.id.et_phone, "13713000202") },
            { region("上海市", "黄浦区") }, { type(R.id.et_address, "南京东路1号") })
        // After the last step the form is complete, so no new toast appears. The fifth entry
        // repeats the fourth, and the editor finishes.
        steps.forEach { step -> step(); click(R.id.tv_complete); toasts += lastToast() }
        assertEquals(listOf("请输入姓名", "请输入电话", "请选择省市区", "请输入详细地址", "请输入详细地址"), toasts)
        assertEquals(Activity.RESULT_OK, finished())
    }

    @Test
    fun pickerTabsResetWhenAnEarlierTabIsChosen() {
        login("13713000203")
        open()
        click(R.id.tv_province)
        settle()
        pick("浙江省"); pick("杭州市"); pick("西湖区")
        assertEquals(listOf("浙江省", "杭州市", "西湖区"), tabs())
        // Going back to the first tab drops every later tab and shows the first list again.
        e.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()
        assertEquals(listOf("请选择") to 0, tabs() to shown())
        click(R.id.tv_confirm)
        assertEquals("请选择地址", lastToast())
        pick("浙江省"); pick("宁波市")
        assertEquals(listOf("浙江省", "宁波市", "请选择"), tabs())
        // Selecting the second tab keeps the province but drops the city and the district.
        e.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        assertEquals(listOf("浙江省", "请选择") to 1, tabs() to shown())
        // After picking again, the region text reflects 杭州市, not the earlier choice of 宁波市.
        pick("杭州市"); pick("上城区")
        click(R.id.tv_confirm)
        settle()
        assertEquals("浙江省杭州市上城区", e.findViewById<TextView>(R.id.tv_province).text)
    }
}
