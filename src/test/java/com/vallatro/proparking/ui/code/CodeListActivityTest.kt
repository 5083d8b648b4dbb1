/*
 * Tests CodeListActivity against the server: paging, pull-to-refresh, opening a row's edit screen,
 * the empty view's scan button and the error view's retry. Codes are issued and bound on the
 * server first, then the list is polled with until, which also advances the clock.
 */
package com.vallatro.proparking.ui.code

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.R
import com.vallatro.proparking.click
import com.vallatro.proparking.login
import com.vallatro.proparking.model.CodeRepository
import com.vallatro.proparking.model.bean.CodeInfo
import com.vallatro.proparking.next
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

class CodeListActivityTest : AppTest() {

    /** Waits while the clock runs too: the list refreshes through a delayed pull animation. */
    private fun until(done: () -> Boolean) = waitUntil { settle(20); done() }

    /**
     * codeType selects which kind of code the list loads.
     */
    private fun open(type: Int) = start(CodeListActivity::class.java, Intent().putExtra("codeType", type)).get()

    private val CodeListActivity.rv get() = findViewById<RecyclerView>(R.id.rv)

    @Suppress("UNCHECKED_CAST")
    private val CodeListActivity.rows get() = (rv.adapter as BaseQuickAdapter<CodeInfo, *>).data

    /**
     * A drag from y 100 down to 700 in 20 moves of 30 px, 16 ms apart, released at 400 ms. That is
     * far enough for the refresh layout to start a refresh.
     */
    private fun CodeListActivity.pullDown() {
        val v = findViewById<View>(R.id.refresh_layout)
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        for (i in 1..20) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100f, 100f + i * 30, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100f, 700f, 0))
    }

    @Test
    fun pagesRefreshesAndOpensEdit() {
        login("13700000021")
        // 27 codes with plates A00001 to A00027. The first page holds 25, and scrolling to row 24
        // loads the other 2.
        val mine = (1..27).map { i -> issue(1).also { bindOnServer(it, "A%05d".format(i)) } }
        val list = open(CodeListActivity.MOVE)
        until { list.rows.size == 25 }
        // The bound phone is shown with its middle four digits masked.
        assertTrue(list.texts().containsAll(listOf("挪车码", "沪A00001", "绑定手机：137****0021")))
        list.rv.scrollToPosition(24)
        until { list.rows.size == 27 }
        assertEquals("沪A00027", list.rows.last().run { lpnbhead + lpnumber })

        // Changes the first code on the server so the refresh has something new to show.
        runBlocking { CodeRepository.instance.editCode(mine[0], "3", "奥迪", "A6", "粤", "Z99999") }
        list.rv.scrollToPosition(0)
        settle()
        list.pullDown()
        // A refresh reloads only the first page, 25 rows, with the edited code at the top.
        until { list.rows.size == 25 && list.rows[0].lpnumber == "Z99999" }
        // Lets the refresh animation end and rows rebind before their text is read.
        settle(1000)
        assertTrue(list.texts().contains("粤Z99999"))

        list.rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_edit).performClick()
        val edit = next(list) as CodeEditActivity
        assertEquals(mine[0], edit.codeInfo.pkcode)
        assertTrue(edit.texts().containsAll(listOf("编辑挪车码", "奥迪", "粤", "Z99999", "删除")))
    }

    @Test
    fun emptyViewScansAndErrorViewRetries() {
        login("13700000022")
        // The camera permission is granted first, so the empty view's button goes straight to the
        // scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val empty = open(CodeListActivity.LOSE)
        until { empty.texts().contains("还没绑定过防丢码哦～") }
        assertTrue(empty.texts().contains("防丢码"))
        empty.click(R.id.tv_action)
        val toScan = shadowOf(empty).nextStartedActivityForResult.intent
        assertEquals(ScanActivity::class.java.name, toScan.component!!.className)
        // A bind from here: the scanner hands the edit screen's result on, and the list reloads.
        val no = issue(2)
        val scan = start(ScanActivity::class.java, toScan).get()
        scan.onFrame(qr(server.codeUrl(no)))
        waitUntil { scan.isFinishing }
        val toEdit = shadowOf(scan).nextStartedActivity
        assertEquals(CodeEditActivity::class.java.name, toEdit.component!!.className)
        // FORWARD_RESULT sends the edit screen's result back to the list rather than to the
        // finished scanner.
        assertTrue(toEdit.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT != 0)
        bindOnServer(no, "D00001")
        // The list receives the forwarded RESULT_OK, reloads, and now finds the one bound code.
        shadowOf(empty).receiveResult(toScan, Activity.RESULT_OK, null)
        until { empty.rows.size == 1 }
        empty.finish()
        // After a reload caused by a result, the list reports RESULT_OK to its own caller.
        assertEquals(Activity.RESULT_OK, shadowOf(empty).resultCode)

        server.setDown(true)
        // The finally restores the server even if the error view never appears.
        val failed = try {
            open(CodeListActivity.MOVE).also { until { it.texts().contains("网络出错了，请检查网络后重试") } }
        } finally {
            server.setDown(false)
        }
        bindOnServer(issue(1), "C00001")
        // The retry button reloads, and now the newly bound code is listed.
        failed.click(R.id.tv_refresh)
        until { failed.rows.size == 1 }
        settle(1000)
        assertTrue(failed.texts().contains("沪C00001"))
    }
}
