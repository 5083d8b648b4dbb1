/*
 * Covers ScanActivity in three parts: how MainActivity asks for the camera, which screen a scanned
 * code URL opens depending on the code's owner and the user's bound codes, and the hint and error
 * dialogs for other text. Frames are real QR bitmaps made with zxing and passed to onFrame, so
 * decoding runs as it would on camera frames. issue adds a fresh number on the server, and
 * bindOnServer binds it through CodeRepository as the logged-in user. The other code-screen tests
 * in this package use these top-level helpers too.
 */
package com.vallatro.proparking.ui.code

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.EncodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.Backend
import com.vallatro.proparking.R
import com.vallatro.proparking.click
import com.vallatro.proparking.lastToast
import com.vallatro.proparking.login
import com.vallatro.proparking.model.CodeRepository
import com.vallatro.proparking.model.bean.CodeInfo
import com.vallatro.proparking.settle
import com.vallatro.proparking.start
import com.vallatro.proparking.texts
import com.vallatro.proparking.ui.WebViewActivity
import com.vallatro.proparking.ui.home.MainActivity
import com.vallatro.proparking.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A new code on the server stand-in, so these tests share no code with others. */
internal fun issue(type: Int): String {
    val s = Backend.server
    // Numbers start at 900000 + type*10000, so 910000 for type 1 and 920000 for type 2, and the
    // first number the server does not yet hold is taken.
    val no = generateSequence(900000 + type * 10000) { it + 1 }.map(Int::toString).first { s.code(it) == null }
    s.addCode(no, type)
    return no
}

/** Binds [no] to the logged-in user straight through the app's repository. */
internal fun bindOnServer(no: String, number: String = "A00001") = runBlocking {
    // Brand id 2, 宝马, series X5 and plate head 沪 are fixed, and the code's type is read from its
    // server record.
    CodeRepository.instance.bindCode(no, Backend.server.code(no).type, "2", "宝马", "X5", "沪", number)
}

/** A frame showing [text]; zxing's reader misses a few clean symbols (as a camera user re-aims), so the first level it reads. */
internal fun qr(text: String): Bitmap = ErrorCorrectionLevel.values().asSequence().map { level ->
    val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240, mapOf(EncodeHintType.ERROR_CORRECTION to level))
    // Pixel i maps to x = i % 240 and y = i / 240, so i = 241 is the pixel at x 1, y 1. If no
    // level decodes, first throws.
    IntArray(240 * 240) { if (m[it % 240, it / 240]) Color.BLACK else Color.WHITE }
}.first { px -> runCatching { QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(240, 240, px)))) }.isSuccess }
    .let { Bitmap.createBitmap(it, 240, 240, Bitmap.Config.ARGB_8888) }

/** Scans [text] in a fresh ScanActivity and returns the activity it opened, after it finished. */
private fun scanOpens(text: String): Intent {
    val scan = start(ScanActivity::class.java).get()
    scan.onFrame(qr(text))
    waitUntil { scan.isFinishing }
    // nextStartedActivity also removes the intent from the shadow's queue.
    return shadowOf(scan).nextStartedActivity
}

class ScanActivityTest : AppTest() {

    @Test
    fun scanButtonAsksForTheCamera() {
        login("13700000001")
        val app = RuntimeEnvironment.getApplication()
        // Location is granted first, so the only request recorded after the tap is the camera one.
        shadowOf(app).grantPermissions(*com.vallatro.proparking.utils.xpermission.Permissions.LOCATION)
        // Each answer on a fresh screen: Android takes one permission request per activity at a time.
        fun answer(result: Int): MainActivity {
            val main = start(MainActivity::class.java, Intent().putExtra("from_login", true)).get()
            settle()
            main.click(R.id.iv_scan)
            settle()
            val asked = shadowOf(main).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
            // The grant must happen before the result callback, so that any permission check the
            // activity makes then passes.
            if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(result))
            settle()
            return main
        }
        val refused = answer(PackageManager.PERMISSION_DENIED)
        assertEquals("APP需要拍照权限才能扫码", lastToast())
        // Takes started intents until none remain and checks that none opens the scanner.
        assertTrue(generateSequence { shadowOf(refused).nextStartedActivity }.none { it.component?.className == ScanActivity::class.java.name })
        val granted = answer(PackageManager.PERMISSION_GRANTED)
        assertEquals(ScanActivity::class.java.name, shadowOf(granted).nextStartedActivity.component!!.className)
    }

    @Test
    fun judgeAnswersOpenTheirScreens() {
        // This code is bound by another user, so it later counts as someone else's code.
        val other = issue(1)
        login("13700000003")
        bindOnServer(other)
        login("13700000002")
        val first = issue(1)
        // Checks the target screen, the mode extra, and the parcelled code's number with type 1.
        fun edit(i: Intent, mode: Int, no: String) {
            assertEquals(CodeEditActivity::class.java.name, i.component!!.className)
            assertEquals(mode, i.getIntExtra("mode", 0))
            val info = i.getParcelableExtra<CodeInfo>("info")!!
            assertEquals(no to 1, info.pkcode to info.type)
        }
        // With nothing bound yet, an unbound code opens mode 1.
        edit(scanOpens(server.codeUrl(first)), 1, first)
        bindOnServer(first, "B12345")
        val second = issue(1)
        // Once the user has a bound code, a new unbound code opens mode 2 instead.
        edit(scanOpens(server.codeUrl(second)), 2, second)
        val mine = scanOpens(server.codeUrl(first))
        // The user's own bound code opens mode 3 and carries its current plate.
        edit(mine, 3, first)
        assertEquals("沪B12345", mine.getParcelableExtra<CodeInfo>("info")!!.run { lpnbhead + lpnumber })
        // Someone else's code opens a web page at the scanned URL.
        val web = scanOpens(server.codeUrl(other))
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(server.codeUrl(other), web.getStringExtra("url"))
    }

    @Test
    fun otherTextShowsHintAndConfirmScansAgain() {
        login("13700000004")
        val no = issue(2)
        val scan = start(ScanActivity::class.java).get()
        scan.onFrame(qr("https://example.com/other"))
        settle()
        assertTrue(scan.texts().contains("请扫描挪车码或防丢码"))
        // While the hint dialog is up, more frames start nothing.
        scan.onFrame(qr(server.codeUrl(no)))
        settle(1000)
        assertNull(shadowOf(scan).nextStartedActivity)
        // Dismissing the dialog lets scanning resume.
        scan.click(R.id.confirm)
        settle()
        // A code number the server lacks, and then a type that is not a number, each end in the
        // retry error dialog.
        scan.onFrame(qr(server.baseUrl() + "/movecar.html?code=123&type=1"))
        waitUntil { scan.texts().contains("扫码出错，请重试") }
        scan.click(R.id.confirm)
        settle()
        scan.onFrame(qr(server.baseUrl() + "/movecar.html?code=$no&type=x"))
        waitUntil { scan.texts().contains("扫码出错，请重试") }
        scan.click(R.id.confirm)
        settle()
        scan.onFrame(qr(server.codeUrl(no)))
        waitUntil { scan.isFinishing }
        assertEquals(CodeEditActivity::class.java.name, shadowOf(scan).nextStartedActivity.component!!.className)
    }
}
