/*
 * Checks both forms of WebViewActivity.loadUrl. With a title, the navigation bar shows that title.
 * Without one, the bar is hidden and a back icon closes the screen. Each case starts from a plain
 * activity, follows the started intent to the page, and confirms that the WebView inside
 * web_container loaded the server's news URL.
 */
package com.vallatro.proparking.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.R
import com.vallatro.proparking.next
import com.vallatro.proparking.settle
import com.vallatro.proparking.start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WebViewActivityTest : AppTest() {

    /**
     * A null title calls the overload without a title. settle(100) gives the page time to create
     * its WebView before the search.
     */
    private fun open(title: String?): Activity {
        val from = start(Activity::class.java).get()
        val url = server.baseUrl() + "/news.html"
        if (title == null) WebViewActivity.loadUrl(from, url) else WebViewActivity.loadUrl(from, url, title)
        val page = next(from)
        settle(100)
        val web = webViewIn(page.findViewById(R.id.web_container))!!
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        return page
    }

    /**
     * Depth-first search: returns v when it is a WebView, otherwise the first WebView among its
     * children in index order, or null.
     */
    private fun webViewIn(v: View): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webViewIn(g.getChildAt(it)) } }

    @Test
    fun titleBarWithTitleBackIconWithout() {
        val titled = open("服务协议")
        assertEquals(View.VISIBLE, titled.findViewById<View>(R.id.navigation).visibility)
        assertEquals("服务协议", titled.findViewById<TextView>(R.id.tv_title).text.toString())

        val bare = open(null)
        assertEquals(View.GONE, bare.findViewById<View>(R.id.navigation).visibility)
        val back = bare.findViewById<View>(R.id.iv_back)
        assertEquals(View.VISIBLE, back.visibility)
        // With no title bar, this icon is the only way back, and a click must finish the screen.
        back.performClick()
        assertTrue(bare.isFinishing)
    }
}
