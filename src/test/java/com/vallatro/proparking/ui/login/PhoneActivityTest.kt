/*
 * Exercises PhoneActivity, the screen that changes a user's phone number. open logs in as one
 * number and starts the screen. requestCode types a new number, taps count_down and waits for
 * curTsid. confirm types a code, taps tv_confirm and returns the first toast that follows. The two
 * tests cover three things: the local checks, a successful rebind that logs the user out to
 * LoginActivity, and how each server answer maps to its message.
 */
package com.vallatro.proparking.ui.login

import android.view.View
import android.widget.EditText
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.R
import com.vallatro.proparking.lastToast
import com.vallatro.proparking.login
import com.vallatro.proparking.model.UserRepository
import com.vallatro.proparking.start
import com.vallatro.proparking.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PhoneActivityTest : AppTest() {
    private lateinit var act: PhoneActivity

    private fun open(phone: String) {
        login(phone)
        act = start(PhoneActivity::class.java).get()
    }

    private fun type(id: Int, text: String) = act.findViewById<EditText>(id).setText(text)
    private fun click(id: Int) = act.findViewById<View>(id).performClick()

    private fun requestCode(phone: String) {
        type(R.id.et_phone, phone)
        click(R.id.count_down)
        waitUntil { act.vm.curTsid.isNotEmpty() }
    }

    private fun confirm(code: String): String? {
        // Clears earlier toasts so the wait below only ends on the toast that this confirm
        // produces.
        ShadowToast.reset()
        type(R.id.et_code, code)
        click(R.id.tv_confirm)
        waitUntil { lastToast() != null }
        return lastToast()
    }

    @Test
    fun checksThenChangesAndLogsInAgain() {
        open("13811110001")
        type(R.id.et_phone, "1381111")
        click(R.id.count_down)
        assertEquals("手机号格式不正确", lastToast())
        type(R.id.et_phone, "13811110001")
        click(R.id.count_down)
        // Asking for a code for the number that is already logged in is refused before any
        // request.
        assertEquals("手机号未变更", lastToast())
        requestCode("13811110002")
        type(R.id.et_code, "")
        click(R.id.tv_confirm)
        assertEquals("请输入验证码", lastToast())
        // The record is held before the rebind so that its mobno can be checked afterwards.
        val user = server.user("13811110001")
        assertEquals("换绑成功，请重新登录", confirm(server.smsCode("13811110002")))
        assertEquals(LoginActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertEquals("13811110002", user.mobno)
        // A successful rebind clears the token as well as starting LoginActivity.
        assertEquals("", UserRepository.instance.token)
    }

    @Test
    fun answersMapToMessages() {
        // Registers 13811110004 as a user first, so a later attempt to bind to it gets the
        // already-bound answer. open then logs in as 13811110003.
        login("13811110004")
        open("13811110003")
        type(R.id.et_phone, "13811110004")
        // No code has been requested yet, so there is no curTsid, and the answer is the
        // system-error message.
        assertEquals("系统错误", confirm("123456"))
        requestCode("13811110004")
        val right = server.smsCode("13811110004")
        // Uses whichever of 123456 and 654321 is not the real code.
        assertEquals("验证码不正确", confirm(if (right == "123456") "654321" else "123456"))
        assertEquals("该手机号已被绑定", confirm(right))
        // With the server down, the answer falls through to the unknown-error message. The finally
        // block brings the server back up even if the assert fails.
        server.setDown(true)
        try {
            assertEquals("未知错误", confirm(right))
        } finally {
            server.setDown(false)
        }
        // None of the refused attempts changed the user's number.
        assertEquals("13811110003", server.user("13811110003").mobno)
    }
}
