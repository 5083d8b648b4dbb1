/*
 * Checks OrderSuccessActivity's two buttons. tv_left starts HelpActivity and leaves the screen
 * open. tv_right starts MainActivity and finishes the screen. The test starts it without logging
 * in.
 */
package com.vallatro.proparking.ui.trolley

import android.view.View
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.R
import com.vallatro.proparking.start
import com.vallatro.proparking.texts
import com.vallatro.proparking.ui.home.MainActivity
import com.vallatro.proparking.ui.setting.HelpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class OrderSuccessActivityTest : AppTest() {
    @Test
    fun helpStaysAndBackToMainCloses() {
        val s = start(OrderSuccessActivity::class.java).get()
        assertTrue(s.texts().containsAll(listOf("下单成功", "查看帮助", "返回首页")))
        s.findViewById<View>(R.id.tv_left).performClick()
        assertEquals(HelpActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
        assertFalse(s.isFinishing)
        s.findViewById<View>(R.id.tv_right).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
        assertTrue(s.isFinishing)
    }
}
