/*
 * Checks where SplashActivity goes when its delay ends: to LoginActivity when no token is stored,
 * or to MainActivity when UserRepository holds one.
 */
package com.vallatro.proparking.ui

import android.os.Looper
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.model.UserRepository
import com.vallatro.proparking.ui.home.MainActivity
import com.vallatro.proparking.ui.login.LoginActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class SplashActivityTest : AppTest() {

    /**
     * Idles the main looper 1900 ms and expects nothing started, then 200 ms more (2100 in total)
     * and expects one start and a finishing splash. This bounds the delay between 1.9 and 2.1
     * seconds.
     */
    private fun routeAfterDelay(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun withoutTokenOpensLogin() {
        assertEquals(LoginActivity::class.java.name, routeAfterDelay())
    }

    @Test
    fun withTokenOpensMain() {
        // Any non-empty token is enough to pick the main screen.
        UserRepository.instance.token = "t1"
        assertEquals(MainActivity::class.java.name, routeAfterDelay())
    }
}
