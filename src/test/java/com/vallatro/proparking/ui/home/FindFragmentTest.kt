/*
 * Checks that MainActivity's third bottom tab shows a WebView loading the server's news page.
 */
package com.vallatro.proparking.ui.home

import android.view.ViewGroup
import android.webkit.WebView
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.R
import com.vallatro.proparking.login
import com.vallatro.proparking.start
import com.vallatro.proparking.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FindFragmentTest : AppTest() {

    /**
     * Depth-first search of the child views for the first WebView, or null.
     */
    private fun ViewGroup.webView(): WebView? = (0 until childCount).map { getChildAt(it) }
        .firstNotNullOfOrNull { it as? WebView ?: (it as? ViewGroup)?.webView() }

    @Test
    fun opensTheNewsPage() {
        login()
        val main = start(MainActivity::class.java).get()
        main.findViewById<ViewGroup>(R.id.bottom_tab).getChildAt(2).performClick()
        // The WebView appears only after the tab switch, and web_container may not exist yet,
        // hence the null-safe poll.
        waitUntil { main.findViewById<ViewGroup>(R.id.web_container)?.webView() != null }
        val web = main.findViewById<ViewGroup>(R.id.web_container).webView()!!
        assertEquals(server.baseUrl() + "/news.html", shadowOf(web).lastLoadedUrl)
    }
}
