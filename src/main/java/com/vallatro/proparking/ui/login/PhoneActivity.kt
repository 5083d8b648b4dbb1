/*
 * Screen for changing the bound phone number. It checks the input, asks PhoneViewModel for a code,
 * and submits the change. It then reacts to changePhoneResult: on success it opens LoginActivity
 * and calls finishAllActivity, so the user must log in again. On failure it toasts the message
 * carried in the result. phoneNo and code are read fresh from the text fields each time they are
 * used.
 */
package com.vallatro.proparking.ui.login

import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer

import com.vallatro.proparking.R
import com.vallatro.proparking.base.BaseVMActivity
import com.vallatro.proparking.model.UserRepository
import com.vallatro.proparking.utils.AppManagerUtil
import com.vallatro.proparking.utils.StatusbarUtil
import com.vallatro.proparking.utils.isPhoneNum
import com.vallatro.proparking.utils.toast

import kotlinx.android.synthetic.main.activity_phone.*

class PhoneActivity : BaseVMActivity<PhoneViewModel>() {

    override fun getLayoutResId(): Int = R.layout.activity_phone

    override fun getVmClass(): Class<PhoneViewModel>? = PhoneViewModel::class.java

    override fun initView() {
        StatusbarUtil.setStatusBarTrans(this, false)
        StatusbarUtil.setTitlePadding(this, iv_back)
        iv_back.setOnClickListener(clickListener)
        tv_confirm.setOnClickListener(clickListener)
        count_down.setOnClickListener(clickListener)
    }

    override fun startObserve() {
        super.startObserve()
        // The result is a pair: first is the success flag, second is the message shown on failure.
        vm.changePhoneResult.observe(this, Observer {
            if (it.first) {
                startActivity(Intent(this@PhoneActivity, LoginActivity::class.java))
                toast("换绑成功，请重新登录")
                AppManagerUtil.instance().finishAllActivity()
            } else toast(it.second)
        })
    }

    override fun initData() {

    }

    // One listener serves the back icon, the countdown view and the confirm button, choosing its
    // action by view id.
    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v!!.id) {
                R.id.iv_back -> finish()
                R.id.count_down -> {
                    if (!phoneNo.isPhoneNum()) {
                        toast("手机号格式不正确")
                        return
                    }
                    // Requesting a code for the number already stored in UserRepository is
                    // refused, with a toast saying the number has not changed.
                    if (phoneNo == UserRepository.instance.phone) {
                        toast("手机号未变更")
                        return
                    }
                    // Focus moves to the code field before the request goes out, ready for the
                    // code to be entered.
                    et_code.isFocusable = true
                    et_code.isFocusableInTouchMode = true
                    et_code.requestFocus()
                    vm.getCode(phoneNo)
                    // The countdown starts right after the request call, without waiting for its
                    // outcome.
                    count_down.startCountdown()
                }
                // Confirm rechecks only the format and a non-empty code; the same-number check
                // runs only before a code request.
                R.id.tv_confirm -> {
                    if (!phoneNo.isPhoneNum()) {
                        toast("手机号格式不正确")
                        return
                    }
                    if (code.isEmpty()) {
                        toast("请输入验证码")
                        return
                    }
                    vm.changePhone(code)
                }
            }
        }
    }

    // Trimmed on every read, so leading or trailing spaces never reach validation or the request.
    private val phoneNo: String
        get() = et_phone.text.toString().trim()

    private val code: String
        get() = et_code.text.toString().trim()

}
