/*
 * Starts MainActivity right after login, with location permissions and a GPS fix in place. It
 * checks three things: the position and a log entry reach the server for this user, each bottom
 * tab shows only its own fragment in fl_container, and the move tab's content fits above the tab
 * bar.
 */
package com.vallatro.proparking.ui.home

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.R
import com.vallatro.proparking.login
import com.vallatro.proparking.settle
import com.vallatro.proparking.start
import com.vallatro.proparking.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {

    @Test
    fun tabsSwitchAndStatisticsAndLocationReachServer() {
        val phone = "13812340009"
        login(phone)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A known longitude 121.5 and latitude 31.25, with a current time stamp.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.25; longitude = 121.5; time = System.currentTimeMillis()
        })
        val id = server.user(phone).id
        val main = start(MainActivity::class.java, Intent().putExtra("from_login", true)).get()
        // Calls are matched by userid because the server's call lists can hold calls from other
        // tests.
        waitUntil { server.gpsCalls.any { it["userid"] == id } && server.logCalls.any { it["userid"] == id } }
        val gps = server.gpsCalls.last { it["userid"] == id }
        // The server receives the coordinates as text, so they are compared as strings.
        assertEquals("121.5" to "31.25", gps["longitude"] to gps["latitude"])

        val tabs = main.findViewById<ViewGroup>(R.id.bottom_tab)
        val kinds = listOf(MoveFragment::class.java, LoseFragment::class.java, FindFragment::class.java, MineFragment::class.java)
        // The order 1, 2, 3, 0 ends on the first tab, so each step checks that the previous
        // fragment got hidden.
        for (i in listOf(1, 2, 3, 0)) {
            tabs.getChildAt(i).performClick()
            settle()
            // Switched-away fragments stay added, so only unhidden ones in the container count.
            val shown = main.supportFragmentManager.fragments.filter { it.id == R.id.fl_container && !it.isHidden && it.isAdded }
            assertEquals(listOf(kinds[i]), shown.map(Fragment::javaClass))
        }
        // the move tab's column, down to the scan label, fits above the tab bar
        val move = main.supportFragmentManager.fragments.first { it is MoveFragment }.view as ViewGroup
        // The move fragment's last child is the scan label, and it must end within the fragment's
        // height.
        val label = move.getChildAt(move.childCount - 1) as TextView
        assertEquals("扫码绑定", label.text.toString())
        assertTrue(label.bottom <= move.height)
    }
}
