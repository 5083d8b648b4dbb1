/*
 * Covers the settings screen, reached from MainActivity's fourth tab. The first test checks the
 * header values, both dial intents, the version check, the unregister dialog, the two policy links
 * and logout. The second checks the cache-size label in each unit and the clear action. Dial
 * actions are read back as pairs of action and URI from the next started activity. Cache sizes
 * come from files given their length with RandomAccessFile.setLength, without writing any content.
 */
package com.vallatro.proparking.ui.setting

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.R
import com.vallatro.proparking.click
import com.vallatro.proparking.lastToast
import com.vallatro.proparking.login
import com.vallatro.proparking.model.UserRepository
import com.vallatro.proparking.next
import com.vallatro.proparking.settle
import com.vallatro.proparking.start
import com.vallatro.proparking.texts
import com.vallatro.proparking.ui.WebViewActivity
import com.vallatro.proparking.ui.home.MainActivity
import com.vallatro.proparking.ui.login.LoginActivity
import com.vallatro.proparking.waitUntil
import java.io.File
import java.io.RandomAccessFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SettingActivityTest : AppTest() {

    private fun SettingActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Returns the action and data URI of the next started activity, for example ACTION_DIAL to
     * tel:4001234567.
     */
    private fun SettingActivity.dialed() = shadowOf(this).nextStartedActivity.let { it.action to it.data.toString() }

    /**
     * Creates a file of exactly size bytes. Parent directories are made first, so nested names
     * such as a/b work.
     */
    private fun file(dir: File, name: String, size: Long) = File(dir, name).apply {
        parentFile!!.mkdirs()
        RandomAccessFile(this, "rw").use { it.setLength(size) }
    }

    @Test
    fun showsAndDoesEachRow() {
        login("13822223333")
        val main = start(MainActivity::class.java).get()
        main.findViewById<ViewGroup>(R.id.bottom_tab).getChildAt(3).performClick()
        // The phone label fills in later, so the test waits for it before opening settings.
        waitUntil { main.findViewById<TextView>(R.id.tv_phone)?.text?.isNotEmpty() == true }
        main.findViewById<View>(R.id.iv_setting).performClick()
        val set = next(main) as SettingActivity
        // The phone number is masked to its first three and last four digits: 13822223333 becomes
        // 138****3333.
        assertEquals(listOf("hi,138****3333", "4001234567", "1.0.0"), listOf(R.id.tv_phone, R.id.tv_cs_phone_no, R.id.tv_version).map { set.text(it) })

        set.click(R.id.phone)
        assertEquals(Intent.ACTION_DIAL to "tel:4001234567", set.dialed())
        set.click(R.id.version)
        // The version check answers with a toast some time later, hence the wait.
        waitUntil { lastToast() == "已是最新版本" }

        set.click(R.id.unregister)
        settle()
        // Unregistering opens a dialog. Its confirm button dials 4005550100, a different number
        // from the customer-service row.
        assertEquals("拨打电话", set.text(R.id.confirm))
        set.click(R.id.confirm)
        settle()
        assertEquals(Intent.ACTION_DIAL to "tel:4005550100", set.dialed())

        val policy = set.findViewById<TextView>(R.id.tv_policy)
        val spans = (policy.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        val pages = spans.map { s ->
            s.onClick(policy)
            // Each span is clicked in turn, and the page it starts is read as its class paired
            // with the text "title url".
            shadowOf(set).nextStartedActivity.let { it.component!!.className to it.getStringExtra("title") + " " + it.getStringExtra("url") }
        }
        assertEquals(listOf(WebViewActivity::class.java.name to "服务协议 http://www.app.example/parkh5/car/page/service.html",
            WebViewActivity::class.java.name to "隐私政策 http://www.app.example/parkh5/car/page/privacy.html"), pages)

        set.click(R.id.logout)
        settle()
        assertTrue("确定退出当前账号？" in set.texts())
        set.click(R.id.confirm)
        settle()
        // Logout clears the token later. Only after that is LoginActivity started and both
        // activities finishing.
        waitUntil { UserRepository.instance.token == "" }
        settle()
        assertEquals(LoginActivity::class.java.name, shadowOf(set).nextStartedActivity.component!!.className)
        assertTrue(set.isFinishing && main.isFinishing)
    }

    @Test
    fun cacheSizeInEachUnitAndClearingKeepsMyCache() {
        // Byte totals paired with the labels expected for them. Zero shows 0KB and 500 bytes shows
        // 500.00B. 1536 = 1.5×1024 shows 1.50KB. The MB and GB cases are 1.5×1024² and 1.5×1024³.
        val sizes = listOf(0L to "0KB", 500L to "500.00B", 1536L to "1.50KB", 3L * 512 * 1024 to "1.50MB", 3L * 512 * 1024 * 1024 to "1.50GB")
        for ((size, shown) in sizes) {
            val set = start(SettingActivity::class.java).get()
            // Empties both directories first, so only the files made below are counted.
            listOf(set.cacheDir, set.filesDir).forEach { d -> d.listFiles()!!.forEach { it.deleteRecursively() } }
            // Each total is split between filesDir (size−100) and cacheDir (100), which shows that
            // both directories count towards it.
            if (size > 0) file(set.filesDir, "big", size - 100).also { file(set.cacheDir, "a/b", 100) }
            // The label is read from a newly started activity, after the files exist.
            assertEquals(shown, start(SettingActivity::class.java).get().text(R.id.tv_cache))
        }
        val set = start(SettingActivity::class.java).get()
        // The file under myCache must survive the clear. The other cache files and the emptied a
        // directory must be removed.
        val kept = file(set.cacheDir, "myCache/x", 10)
        val gone = listOf(file(set.cacheDir, "a/b", 10), file(set.cacheDir, "c", 10))
        set.click(R.id.cache)
        // The label drops to 0KB at once. The completion toast only appears after a further 900 ms
        // of settling.
        assertEquals("0KB", set.text(R.id.tv_cache))
        assertTrue(kept.exists())
        assertFalse(gone.any { it.exists() } || File(set.cacheDir, "a").exists())
        settle(900)
        assertEquals("清理完成", lastToast())
    }
}
