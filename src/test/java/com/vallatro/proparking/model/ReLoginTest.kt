/*
 * Logs a user in and then replaces the token with one the server does not know. MainActivity is
 * opened with the from_login extra, and the test waits until it finishes. Its requests meet the
 * stale token, yet the user is logged out only once: the saved login fields are cleared, one toast
 * is shown and exactly one LoginActivity is started.
 */
package com.vallatro.proparking.model

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.lastToast
import com.vallatro.proparking.login
import com.vallatro.proparking.start
import com.vallatro.proparking.ui.home.MainActivity
import com.vallatro.proparking.ui.login.LoginActivity
import com.vallatro.proparking.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ReLoginTest : AppTest() {
    @Test
    fun staleTokenLogsOutOnce() {
        val app = RuntimeEnvironment.getApplication()
        // Location is granted and a fresh GPS fix is supplied, so the location lookups on the main
        // screen have a position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.2; longitude = 121.5; time = System.currentTimeMillis()
        })
        login("13700002222")
        // A unique value ensures that the server rejects this token.
        UserRepository.instance.token = "stale-" + System.nanoTime()
        val main = start(MainActivity::class.java, Intent().putExtra("from_login", true)).get()
        // The screen finishes as soon as a stale answer logs the user out.
        waitUntil { main.isFinishing }
        runCatching { waitUntil(1500) { false } } // lets the other requests answer too
        assertEquals("", UserRepository.instance.token)
        assertEquals("", UserRepository.instance.userid)
        assertEquals("", UserRepository.instance.phone)
        assertEquals("登录信息失效，请重新登录", lastToast())
        // Draining every activity that was started shows that several stale answers still led to a
        // single LoginActivity.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertEquals(listOf(LoginActivity::class.java.name), started.map { it.component!!.className })
    }
}
