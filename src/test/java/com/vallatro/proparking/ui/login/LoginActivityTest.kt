/*
 * Drives LoginActivity through its SMS-code login against `server`. The before-step stores policy
 * version 1.0.0 as agreed and starts the activity. requestCode fills in the phone number, taps
 * get_code and waits until the view model's curTsid is set. Each test then types a code or leaves
 * it blank, taps login and checks one of three things: the toast, the MainActivity that gets
 * started, or the fields left in UserRepository.
 */
package com.vallatro.proparking.ui.login

import android.widget.EditText
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.R
import com.vallatro.proparking.custom.staticui.CountdownTextView
import com.vallatro.proparking.lastToast
import com.vallatro.proparking.settle
import com.vallatro.proparking.model.UserRepository
import com.vallatro.proparking.start
import com.vallatro.proparking.ui.home.MainActivity
import com.vallatro.proparking.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginActivityTest : AppTest() {
    private val phone = "13900001111"
    private lateinit var login: LoginActivity

    @Before
    fun open() {
        // This is set before the activity starts. PolicyDialogTest shows that with 1.0.0 stored,
        // LoginActivity shows no policy dialog.
        UserRepository.instance.policyAgreedVersion = "1.0.0"
        login = start(LoginActivity::class.java).get()
    }

    private fun type(id: Int, text: String) = login.findViewById<EditText>(id).setText(text)

    private fun requestCode() {
        type(R.id.et_phone, phone)
        login.findViewById<android.view.View>(R.id.get_code).performClick()
        // A non-empty curTsid shows that the code request has come back. The tests wait on it
        // instead of on a fixed delay.
        waitUntil { login.vm.curTsid.isNotEmpty() }
    }

    @Test
    fun logsInWithTheSmsCode() {
        requestCode()
        // The expected code is read back from the server for this phone, so the test never
        // hard-codes it.
        type(R.id.et_pwd, server.smsCode(phone))
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        waitUntil { login.isFinishing }
        val main = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // MainActivity is told where it came from by the from_login extra, which must be true
        // here.
        assertTrue(main.getBooleanExtra("from_login", false))
        assertEquals(phone, UserRepository.instance.phone)
        assertEquals(server.user(phone).id, UserRepository.instance.userid)
        assertTrue(UserRepository.instance.token.isNotEmpty())
    }

    @Test
    fun wrongOrEmptyCodeToasts() {
        requestCode()
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        // The code field is still empty, so the check fails before any request is made and the
        // toast is there without waiting.
        assertEquals("请输入验证码", lastToast())
        // Picks a code that is sure to be wrong: 000000, or 111111 if 000000 happens to be the
        // real code.
        type(R.id.et_pwd, "000000".takeIf { it != server.smsCode(phone) } ?: "111111")
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        waitUntil { lastToast() == "验证码出错" }
        // A failed login leaves the stored token empty.
        assertEquals("", UserRepository.instance.token)
    }

    @Test
    fun smsCodeNeedsAGoodPhoneThenCountsDown() {
        val getCode = login.findViewById<CountdownTextView>(R.id.get_code)
        // This number has ten digits, one short of the 11-digit phone used in requestCode, so the
        // format check refuses it.
        type(R.id.et_phone, "1390000111")
        getCode.performClick()
        assertEquals("手机号格式不正确", lastToast())
        // The button keeps its idle label. After settling, curTsid is still empty, which shows no
        // request was sent.
        assertEquals("获取", getCode.text.toString())
        settle()
        assertEquals("", login.vm.curTsid)
        requestCode()
        // A good request starts the countdown at 60s and disables the button. Settling for 1000 ms
        // moves it one step, to 59s.
        assertEquals("60s", getCode.text.toString())
        assertFalse(getCode.isEnabled)
        settle(1000)
        assertEquals("59s", getCode.text.toString())
        assertNotNull(server.smsCode(phone))
    }
}
