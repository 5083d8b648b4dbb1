/*
 * Drives the update check against versions set on the server: at the same version nothing is
 * shown, a newer optional version shows a dialog that can be closed and ignored, and a higher
 * forced version hides the close button so back ends the process. The second test goes through the
 * storage permission request and a failed download, retries, then checks the saved APK and the
 * installer intent built for it.
 */
package com.vallatro.proparking.custom.dialog

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Process
import android.view.View
import android.widget.TextView
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.R
import com.vallatro.proparking.global.APP_DOWNLOADS
import com.vallatro.proparking.lastToast
import com.vallatro.proparking.login
import com.vallatro.proparking.model.UserRepository
import com.vallatro.proparking.settle
import com.vallatro.proparking.start
import com.vallatro.proparking.texts
import com.vallatro.proparking.ui.home.MainActivity
import com.vallatro.proparking.ui.login.LoginActivity
import com.vallatro.proparking.ui.setting.SettingActivity
import com.vallatro.proparking.waitUntil
import java.io.File
import java.net.URL
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowProcess

class UpdateDialogTest : AppTest() {

    @Before
    fun agreed() {
        UserRepository.instance.policyAgreedVersion = "1.0.0"
    }

    @After
    fun versions() = server.setVersions("1.0.0", "1.0.0")

    private fun dialog(a: Activity): TextView? = a.window.decorView.findViewById(R.id.tv_update)
    private fun close(a: Activity): View = a.window.decorView.findViewById(R.id.iv_close)

    @Test
    fun updateCheckOnLoginMainAndSettings() {
        val quiet = start(LoginActivity::class.java).get()
        // The check has answered, yet no dialog appears when the versions match.
        waitUntil { quiet.vm.updateInfo.value != null }
        assertNull(dialog(quiet))
        login()
        val settings = start(SettingActivity::class.java).get()
        settings.findViewById<View>(R.id.version).performClick()
        // A manual check from settings answers with a toast instead when nothing is newer.
        waitUntil { lastToast() == "已是最新版本" }

        // Only the first value has moved past the installed 1.0.0, which gives the update that can
        // be closed.
        server.setVersions("1.1.0", "1.0.0")
        val optional = start(LoginActivity::class.java).get()
        waitUntil { dialog(optional) != null }
        assertTrue(optional.texts().contains("版本1.1.0"))
        close(optional).performClick()
        settle()
        assertNull(dialog(optional))
        // Closing stores the offered version as ignored.
        assertEquals("1.1.0", UserRepository.instance.ignoreVersion)
        val main = start(MainActivity::class.java).get()
        waitUntil { main.vm.updateInfo.value != null }
        // The automatic check on the main screen skips the ignored version.
        assertNull(dialog(main))
        settings.findViewById<View>(R.id.version).performClick()
        // The manual check in settings still shows the dialog for an ignored version.
        waitUntil { dialog(settings) != null }

        // Now the second value is also past 1.0.0, and the dialog becomes forced.
        server.setVersions("1.2.0", "1.1.0")
        val forced = start(MainActivity::class.java).get()
        waitUntil { dialog(forced) != null }
        assertEquals(View.GONE, close(forced).visibility)
        forced.onBackPressed()
        assertTrue(forced.isFinishing)
        // Going back on the forced dialog both finishes the activity and kills the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    /** Own sandbox (any Config that changes its key): APP_DOWNLOADS and the FileProvider roots are fixed on first use, Robolectric's dirs are per test. */
    @Test
    @Config(instrumentedPackages = ["com.vallatro.proparking.utils.appupdate"])
    fun updateDownloadsTheApkAndOpensTheInstaller() {
        server.setVersions("1.1.0", "1.0.0")
        val app = RuntimeEnvironment.getApplication()
        val login = start(LoginActivity::class.java).get()
        waitUntil { dialog(login) != null }
        val button = dialog(login)!!
        button.performClick()
        // Update first asks for storage through the activity's permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(login).nextStartedActivity.action)
        val ask = shadowOf(login).lastRequestedPermission
        assertTrue(ask.requestedPermissions.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
        shadowOf(app).grantPermissions(*ask.requestedPermissions)
        // The server goes down before the grant is delivered, so the first download fails.
        server.setDown(true)
        // The result is delivered by hand, the way the system would deliver it to the activity.
        login.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
            IntArray(ask.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // The button stays disabled while the download runs.
        assertFalse(button.isEnabled)
        // a failed download gives the button back, to try again
        waitUntil { lastToast() == "下载失败" }
        assertTrue(button.isEnabled)
        assertEquals("立即更新", button.text.toString())
        server.setDown(false)
        button.performClick()
        assertFalse(button.isEnabled)
        // The installer is started only after the download finishes.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        // The button's last text shows the progress reaching 100.
        assertEquals("下载进度100", button.text.toString())
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.vallatro.proparking.fileprovider", install.data!!.authority)
        // The APK is handed over as a FileProvider content URI with a read grant, since the
        // installer cannot read the app's files otherwise.
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val served = URL(login.vm.updateInfo.value!!.downurl).readBytes()
        assertEquals("/downloads/proparking-1.1.0.apk", install.data!!.path)
        // The file under APP_DOWNLOADS is named after the version and must equal the served bytes
        // exactly.
        assertArrayEquals(served, File(APP_DOWNLOADS, "proparking-1.1.0.apk").readBytes())
    }
}
