/*
 * Checks that a browsable VIEW link with the proparking scheme resolves to IntentParseActivity,
 * which starts SplashActivity and finishes. An ftp link or an empty intent starts nothing.
 */
package com.vallatro.proparking.ui

import android.content.Intent
import android.net.Uri
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class IntentParseActivityTest : AppTest() {

    /**
     * Builds the intent a browser sends for a tapped link.
     */
    private fun view(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)

    @Test
    fun deepLinkOpensSplashOnlyForItsSchemes() {
        val link = view("proparking://open/code?no=100001")
        val pm = RuntimeEnvironment.getApplication().packageManager
        // The link is resolved through the package manager, so this also checks the manifest's
        // intent filter, not only the activity's code.
        assertEquals(IntentParseActivity::class.java.name, pm.resolveActivity(link, 0)!!.activityInfo.name)
        val parser = start(IntentParseActivity::class.java, link).get()
        assertEquals(SplashActivity::class.java.name, shadowOf(parser).nextStartedActivity.component!!.className)
        assertTrue(parser.isFinishing)

        // Each of these still reaches the activity through start, but neither one may lead
        // anywhere.
        for (other in listOf(view("ftp://host/file"), Intent())) {
            val p = start(IntentParseActivity::class.java, other).get()
            assertNull(shadowOf(p).nextStartedActivity)
        }
    }
}
