/*
 * Covers three pieces of the car-code screens. RefreshLoadObserver's paging is traced step by step
 * over a bare adapter. The brand picker's letter grouping and side-bar jumps, and the province
 * keyboard of CodeEditActivity, are checked against the server's data. editScreen logs in and
 * opens the edit screen that the last two tests share.
 */
package com.vallatro.proparking.custom

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.R
import com.vallatro.proparking.click
import com.vallatro.proparking.custom.dialog.brandselect.BrandItem
import com.vallatro.proparking.custom.dialog.brandselect.BrandTitle
import com.vallatro.proparking.custom.keyboard.CarCodeKeyboard
import com.vallatro.proparking.login
import com.vallatro.proparking.model.bean.CodeInfo
import com.vallatro.proparking.settle
import com.vallatro.proparking.start
import com.vallatro.proparking.texts
import com.vallatro.proparking.ui.code.CodeEditActivity
import com.vallatro.proparking.ui.code.pressKey
import com.vallatro.proparking.ui.code.sideBar
import com.vallatro.proparking.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

class CodeRulesTest : AppTest() {

    private fun editScreen(): CodeEditActivity {
        // A phone of its own keeps this user's server data apart from other tests.
        login("13700000031")
        val info = CodeInfo("1", 1, "", "", "", "", "")
        return start(CodeEditActivity::class.java, Intent().putExtra("mode", 2).putExtra("info", info)).get()
    }

    @Test
    fun refreshLoadObserverPagesTheList() {
        val context = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rv = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        context.setContentView(rv)
        var asked = 0
        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_code) {
            override fun convert(helper: BaseViewHolder, item: String) {}
        }
        // asked counts how often the adapter requested the next page.
        adapter.setOnLoadMoreListener({ asked++ }, rv)
        adapter.replaceData(listOf("old"))
        // With these values, a page of two items keeps load-more on and a shorter page ends it, as
        // the steps below show.
        val refresh = Refresh(1, 2)
        val results = mutableListOf<Pair<List<String>?, Int>>()
        // The lambda receives each list together with the page it was loaded for.
        val observer = RefreshLoadObserver(adapter, SmartRefreshLayout(context), refresh) { l, p -> results += l to p }
        /** Binds the last row, as scrolling to the end does; true if that asked for the next page. */
        fun endReached(): Boolean {
            val before = asked
            // Binding the last position is what makes BaseQuickAdapter fire its load-more
            // listener.
            adapter.bindViewHolder(adapter.createViewHolder(rv, 0), adapter.itemCount - 1)
            settle()
            return asked > before
        }

        // On page 1 the list replaces "old" instead of being appended, and the page moves to 2.
        observer.onChanged(listOf("a", "b"))
        assertEquals(listOf("a", "b") to 2, adapter.data.toList() to refresh.page)
        assertEquals(true, endReached())
        observer.onChanged(listOf("c", "d"))
        assertEquals(listOf("a", "b", "c", "d") to 3, adapter.data.toList() to refresh.page)
        // A null list, as after a failed load, changes neither the rows nor the page, and
        // load-more can still be asked.
        observer.onChanged(null)
        assertEquals(4 to 3, adapter.data.size to refresh.page)
        assertEquals(true, endReached())
        // A single item is shorter than a full page, so it is appended, the page still advances to
        // 4, and the end no longer asks for more.
        observer.onChanged(listOf("e"))
        assertEquals(listOf("a", "b", "c", "d", "e") to 4, adapter.data.toList() to refresh.page)
        assertEquals(false, endReached())
        // Going back to page 1 stands for a refresh; a null answer then keeps all 5 rows.
        refresh.page = 1
        observer.onChanged(null)
        assertEquals(5 to 1, adapter.data.size to refresh.page)
        // A list for page 1 replaces everything, leaving only "f".
        observer.onChanged(listOf("f"))
        assertEquals(listOf("f") to 2, adapter.data.toList() to refresh.page)
        // Each entry carries the page as it was before the observer advanced it; for example, "e"
        // is paired with 3 although the page then became 4.
        assertEquals(listOf(listOf("a", "b") to 1, listOf("c", "d") to 2, null to 3, listOf("e") to 3, null to 1, listOf("f") to 1), results)
    }

    @Test
    fun brandListIsGroupedByFirstLetter() {
        val edit = editScreen()
        edit.click(R.id.brand_left)
        val rv = edit.window.decorView.findViewById<RecyclerView>(R.id.rv)
        // The brands arrive from the server asynchronously, so the list starts empty.
        waitUntil { rv.adapter!!.itemCount > 0 }
        settle()
        // Header rows hold only a letter and brand rows a name, so the flattened text shows each
        // group under its letter.
        val rows = (rv.adapter as BaseQuickAdapter<*, *>).data.map { if (it is BrandTitle) it.title else (it as BrandItem).zhName }
        assertEquals("A 奥迪 B 宝马 奔驰 本田 比亚迪 C 长安 D 大众 F 丰田 J 吉利", rows.joinToString(" "))
        val lm = rv.layoutManager as LinearLayoutManager
        // The letters jump back and forth, so scrolling is checked in both directions.
        for (letter in listOf("J", "A", "F", "B")) {
            edit.sideBar(letter)
            val at = rows.indexOf(letter)
            // The tapped letter's header must be fully visible after the jump.
            assert(at in lm.findFirstCompletelyVisibleItemPosition()..lm.findLastCompletelyVisibleItemPosition())
            // The header goes to the top unless the list's end is shown already.
            if (lm.findLastVisibleItemPosition() < rows.lastIndex) assertEquals(listOf(letter), rv.getChildAt(0).texts())
        }
        // B is the last letter tapped, and its group does not reach the end, so its header sits
        // first.
        assertEquals(listOf("B"), rv.getChildAt(0).texts())
    }

    @Test
    fun keyboardKeysGiveTheirProvinceAndCloseKeyCloses() {
        val edit = editScreen()
        val province = edit.findViewById<TextView>(R.id.code_left)
        edit.click(R.id.code_left)
        settle()
        val keys = edit.window.decorView.findViewById<CarCodeKeyboard>(R.id.keyboardView).keyboard.keys
        // Province keys carry the codes 0 to 37 in order, and the last key carries -3,
        // Keyboard.KEYCODE_CANCEL.
        assertEquals((0..37).toList() + -3, keys.map { it.codes[0] })
        // Pressing a key closes the keyboard, so it is reopened before each key.
        for (key in keys.dropLast(1)) {
            edit.click(R.id.code_left)
            settle()
            edit.pressKey(key.label.toString())
            assertEquals(key.label.toString(), province.text.toString())
            assertNull(edit.window.decorView.findViewById<android.view.View>(R.id.keyboardView))
        }
        edit.click(R.id.code_left)
        settle()
        edit.pressKey("关闭")
        // Closing leaves the province that the loop set last, which is the label of the last
        // province key.
        assertEquals("挂", province.text.toString())
        assertNull(edit.window.decorView.findViewById<android.view.View>(R.id.keyboardView))
    }
}
