/*
 * Opens the help page the way a user would: from MainActivity's fourth bottom tab, through the
 * help row. It then checks the page title, that the first entry starts with the 挪车码 label, and
 * that the back icon finishes the page.
 */
package com.vallatro.proparking.ui.setting

import android.view.View
import android.view.ViewGroup
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.R
import com.vallatro.proparking.login
import com.vallatro.proparking.next
import com.vallatro.proparking.start
import com.vallatro.proparking.texts
import com.vallatro.proparking.ui.home.MainActivity
import com.vallatro.proparking.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HelpActivityTest : AppTest() {

    @Test
    fun showsTheHelpPageAndGoesBack() {
        login()
        val main = start(MainActivity::class.java).get()
        // The help row only appears once tab index 3 has shown its content, which is why the next
        // line waits for it.
        main.findViewById<ViewGroup>(R.id.bottom_tab).getChildAt(3).performClick()
        waitUntil { main.findViewById<View>(R.id.help) != null }
        main.findViewById<View>(R.id.help).performClick()
        val help = next(main) as HelpActivity
        val texts = help.texts()
        assertEquals("使用帮助", texts[0])
        assertTrue(texts[1].startsWith("挪车码："))
        help.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(help.isFinishing)
    }
}
