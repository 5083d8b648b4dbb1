/*
 * Logs in, opens the QR dialog from the fourth bottom tab, and waits until the image is shown. It
 * then saves the image twice: first with the server down, expecting the failure toast, then with
 * it up, expecting success. The saved file must match, byte for byte, what the server serves at
 * /wxmp/qr.png.
 */
package com.vallatro.proparking.custom.dialog

import android.Manifest
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.R
import com.vallatro.proparking.global.APP_PICS
import com.vallatro.proparking.lastToast
import com.vallatro.proparking.login
import com.vallatro.proparking.start
import com.vallatro.proparking.ui.home.MainActivity
import com.vallatro.proparking.waitUntil
import java.io.File
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class QrCodeDialogTest : AppTest() {

    @Test
    fun showsTheQrAndSavesIt() {
        login()
        val main = start(MainActivity::class.java).get()
        // The tab is found by position: child 3 is the fourth tab.
        main.findViewById<ViewGroup>(R.id.bottom_tab).getChildAt(3).performClick()
        waitUntil { main.findViewById<android.view.View>(R.id.qrcode) != null }
        main.findViewById<android.view.View>(R.id.qrcode).performClick()
        waitUntil { main.findViewById<ImageView>(R.id.iv_qr)?.drawable != null }
        // The storage permissions are granted up front, so saving asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*com.vallatro.proparking.utils.xpermission.Permissions.STORAGE)
        // Deleting any earlier copy means the final comparison reads a file that this run wrote.
        val out = File(APP_PICS, "proparking.jpg").apply { delete() }
        // the network fails while saving (the shown image is not in Glide's disk cache)
        Thread { Glide.get(main).clearDiskCache() }.apply { start(); join() }
        server.setDown(true)
        main.findViewById<android.view.View>(R.id.tv_save).performClick()
        // This toast can only come from the first save, made while the server is down.
        waitUntil { lastToast() == "图片保存失败" }
        server.setDown(false)
        main.findViewById<android.view.View>(R.id.tv_save).performClick()
        waitUntil { lastToast() == "图片保存成功" }
        assertArrayEquals(URL(server.baseUrl() + "/wxmp/qr.png").readBytes(), out.readBytes())
    }
}
