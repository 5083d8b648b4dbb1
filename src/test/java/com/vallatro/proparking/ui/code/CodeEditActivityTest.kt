/*
 * Drives CodeEditActivity the way a user reaches it. A QR frame of a code URL goes to
 * ScanActivity, which finishes and opens the edit screen. The test then fills text fields, picks a
 * brand in BrandDialog and a province on CarCodeKeyboard, and confirms. Each test checks the
 * toasts and texts on screen and then the code and user records on the server. The top-level
 * helpers dispatch real touch events, so they need laid-out views, and they settle afterwards so
 * the UI can react.
 */
package com.vallatro.proparking.ui.code

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.R
import com.vallatro.proparking.click
import com.vallatro.proparking.custom.dialog.brandselect.BrandDialog
import com.vallatro.proparking.custom.dialog.brandselect.BrandTitle
import com.vallatro.proparking.custom.keyboard.CarCodeKeyboard
import com.vallatro.proparking.lastToast
import com.vallatro.proparking.login
import com.vallatro.proparking.next
import com.vallatro.proparking.settle
import com.vallatro.proparking.start
import com.vallatro.proparking.texts
import com.vallatro.proparking.ui.home.MainActivity
import com.vallatro.proparking.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Taps the key labelled [label] of the shown plate keyboard, as a finger would. */
internal fun Activity.pressKey(label: String) {
    val kb = window.decorView.findViewById<CarCodeKeyboard>(R.id.keyboardView)
    // first throws when no key has that label, which fails the test at once.
    val key = kb.keyboard.keys.first { it.label == label }
    // Key positions are relative to the keyboard's padded content, so padding is added to reach
    // the key's centre. For example, a key at x 0 with width 100 and paddingLeft 8 is touched at
    // 58.
    val x = key.x + key.width / 2f + kb.paddingLeft
    val y = key.y + key.height / 2f + kb.paddingTop
    kb.tap(x, y)
}

/**
 * A down and an up at the same point, 50 ms apart in event time and sharing down time t, which the
 * view handles as a tap.
 */
internal fun View.tap(x: Float, y: Float) {
    val t = SystemClock.uptimeMillis()
    dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    settle()
}

/** Touches [letter] on the brand dialog's side bar. */
internal fun Activity.sideBar(letter: String) {
    val rv = window.decorView.findViewById<RecyclerView>(R.id.rv)
    val letters = (rv.adapter as BaseQuickAdapter<*, *>).data.filterIsInstance<BrandTitle>().map { it.title }
    val bar = window.decorView.findViewById<View>(R.id.slide_bar)
    // The bar is split into equal bands, one per BrandTitle row, in list order, and the middle of
    // band i is touched: y = height*(i+0.5)/n. For example, the second of four letters on a 400 px
    // bar gives 150.
    bar.tap(bar.width / 2f, bar.height * (letters.indexOf(letter) + 0.5f) / letters.size)
}

class CodeEditActivityTest : AppTest() {

    /** The scanned code's edit screen, opened as the scanner opens it. */
    private fun scanToEdit(no: String): CodeEditActivity {
        val scan = start(ScanActivity::class.java).get()
        scan.onFrame(qr(server.codeUrl(no)))
        waitUntil { scan.isFinishing }
        return next(scan) as CodeEditActivity
    }

    private fun CodeEditActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Picks [brand] (under [letter]) in the brand dialog and [province] on the plate keyboard. */
    private fun CodeEditActivity.pick(letter: String, brand: String, province: String) {
        click(R.id.brand_left)
        val rv = window.decorView.findViewById<RecyclerView>(R.id.rv)
        // The dialog fills its list from the server, so wait for rows before touching the side
        // bar.
        waitUntil { rv.adapter!!.itemCount > 0 }
        settle()
        sideBar(letter)
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.texts() == listOf(brand) }.performClick()
        settle()
        // code_left opens the plate keyboard, and the province key is then pressed on it.
        click(R.id.code_left)
        settle()
        pressKey(province)
    }

    /**
     * Confirms, waits for the success state whose texts include the view-QR option, and then
     * checks the toast.
     */
    private fun CodeEditActivity.confirmed(success: String) {
        click(R.id.tv_confirm)
        waitUntil { texts().contains("查看二维码") }
        assertEquals(success, lastToast())
    }

    @Test
    fun firstBindFillsEveryFieldAndShowsSuccess() {
        val phone = "13700000011"
        login(phone)
        val no = issue(1)
        val edit = scanToEdit(no)
        // A user's first bind of a move code asks for the owner's name.
        assertTrue(edit.texts().containsAll(listOf("绑定挪车码", "车主姓名")))
        // Validation stops at the first gap, in this order: brand, plate number, gender, as the
        // following toasts show.
        edit.click(R.id.tv_confirm)
        assertEquals("请选择品牌", lastToast())
        edit.pick("B", "宝马", "粤")
        assertEquals(listOf("宝马", "粤"), listOf(R.id.brand_left, R.id.code_left).map { edit.findViewById<android.widget.TextView>(it).text.toString() })
        edit.type(R.id.et_series, "3系")
        edit.click(R.id.tv_confirm)
        assertEquals("请输入车牌号码", lastToast())
        edit.type(R.id.et_code, "B12345")
        edit.type(R.id.et_name, "张")
        edit.click(R.id.tv_confirm)
        assertEquals("请选择性别", lastToast())
        edit.click(R.id.tv_gender)
        settle()
        edit.click(R.id.male)
        settle()
        edit.confirmed("绑定成功")
        val code = server.code(no)
        // The owner is the logged-in user's id, and brand id 2 is the one the dialog carried for
        // 宝马.
        assertEquals(listOf(server.user(phone).id, "2", "宝马", "3系", "粤", "B12345"),
            listOf(code.owner, code.brandid, code.brandname, code.carseries, code.lpnbhead, code.lpnumber))
        // Name and chosen gender are stored together as the user's name.
        assertEquals("张先生", server.user(phone).name)

        edit.click(R.id.tv_qr)
        settle()
        assertEquals(View.VISIBLE, edit.window.decorView.findViewById<View>(R.id.tv_save).visibility)
        // The QR address is built from the server's base URL.
        assertEquals(server.baseUrl() + "/wxmp/qr.png", edit.vm.qrUrl.value)
        edit.click(R.id.tv_back_main)
        assertEquals(MainActivity::class.java.name, shadowOf(edit).nextStartedActivity.component!!.className)
    }

    @Test
    fun bindThenEditReachTheServer() {
        login("13700000012")
        bindOnServer(issue(2))
        val no = issue(2)
        val bind = scanToEdit(no)
        // A lose code's bind form has no owner-name field.
        assertTrue(bind.texts().contains("绑定防丢码") && !bind.texts().contains("车主姓名"))
        // a brand list that failed to load is fetched again on the next opening
        server.setDown(true)
        bind.click(R.id.brand_left)
        val rv = bind.window.decorView.findViewById<RecyclerView>(R.id.rv)
        settle(500)
        // Walks up from the list to the enclosing BrandDialog and presses its own back icon to
        // close it.
        generateSequence(rv as View) { it.parent as? View }.first { it is BrandDialog }.findViewById<View>(R.id.iv_back).performClick()
        settle()
        server.setDown(false)
        bind.pick("A", "奥迪", "京")
        bind.type(R.id.et_series, "A4")
        bind.type(R.id.et_code, "N88888")
        bind.confirmed("绑定成功")
        assertEquals("奥迪A4京N88888", server.code(no).run { brandname + carseries + lpnbhead + lpnumber })

        val edit = scanToEdit(no)
        assertTrue(edit.texts().containsAll(listOf("编辑防丢码", "奥迪", "京", "A4", "N88888", "删除")))
        edit.pick("J", "吉利", "川")
        edit.type(R.id.et_code, "A00007")
        // Editing an existing code asks for confirmation first, and only the dialog's confirm
        // button saves.
        edit.click(R.id.tv_confirm)
        settle()
        assertTrue(edit.texts().contains("确认修改绑定信息？"))
        edit.click(R.id.confirm)
        waitUntil { edit.texts().contains("查看二维码") }
        assertEquals("编辑成功", lastToast())
        assertEquals("吉利A4川A00007", server.code(no).run { brandname + carseries + lpnbhead + lpnumber })
        // Going back after a successful edit finishes with RESULT_OK, so the screen that opened it
        // can reload.
        edit.onBackPressedDispatcher.onBackPressed()
        assertTrue(edit.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
    }

    @Test
    fun deleteUnbindsAndCloses() {
        login("13700000013")
        val no = issue(1)
        bindOnServer(no)
        val edit = scanToEdit(no)
        edit.click(R.id.tv_del)
        settle()
        assertTrue(edit.texts().contains("删除后不可恢复，是否确认删除？"))
        // With the server down, delete shows a failure toast and the screen stays open, so the
        // delete dialog has to be opened again.
        server.setDown(true)
        edit.click(R.id.confirm)
        waitUntil { lastToast() == "删除失败" }
        assertFalse(edit.isFinishing)
        server.setDown(false)
        edit.click(R.id.tv_del)
        settle()
        edit.click(R.id.confirm)
        waitUntil { edit.isFinishing }
        assertEquals("删除成功", lastToast())
        // Unbinding clears the owner and empties the plate number on the server record.
        assertEquals(null, server.code(no).owner)
        assertEquals("", server.code(no).lpnumber)
    }
}
