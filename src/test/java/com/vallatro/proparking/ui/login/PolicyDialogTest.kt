/*
 * Checks the policy dialog that LoginActivity shows when an older agreed version, 0.9.0, is
 * stored. Each of the dialog's two linked titles opens WebViewActivity. Agreeing stores 1.0.0, and
 * a second start then shows no dialog.
 */
package com.vallatro.proparking.ui.login

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.R
import com.vallatro.proparking.model.UserRepository
import com.vallatro.proparking.settle
import com.vallatro.proparking.start
import com.vallatro.proparking.ui.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PolicyDialogTest : AppTest() {

    /** Decline (tv_left) dismisses and calls AppUtils.exitApp(), which ends the process: read, not run. */
    @Test
    fun agreeStoresTheVersionAndLinksOpenPages() {
        UserRepository.instance.policyAgreedVersion = "0.9.0"
        val login = start(LoginActivity::class.java).get()
        settle()
        // The dialog's views are looked up from the activity window's decor view.
        val content = login.window.decorView.findViewById<TextView>(R.id.tv_content)
        val text = content.text as Spanned
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        // There are exactly two ClickableSpans, each covering one bracketed title with its
        // brackets included.
        assertEquals(listOf("《服务协议》", "《隐私政策》"), links.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        for (link in links) {
            link.onClick(content)
            val page = shadowOf(login).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, page.component!!.className)
            // The title extra is the span text minus its first and last character. For example,
            // 《服务协议》 becomes 服务协议.
            assertEquals(text.substring(text.getSpanStart(link) + 1, text.getSpanEnd(link) - 1), page.getStringExtra("title"))
        }
        login.window.decorView.findViewById<TextView>(R.id.tv_right).performClick()
        settle()
        // After tv_right is tapped and the UI settles, the dialog is gone and the lookup returns
        // null.
        assertNull(login.window.decorView.findViewById(R.id.tv_right))
        assertEquals("1.0.0", UserRepository.instance.policyAgreedVersion)

        // A second start with 1.0.0 stored finds no tv_right, so no dialog is shown.
        val again = start(LoginActivity::class.java).get()
        settle()
        assertNull(again.window.decorView.findViewById(R.id.tv_right))
    }
}
