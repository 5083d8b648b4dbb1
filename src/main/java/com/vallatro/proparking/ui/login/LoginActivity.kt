/*
 * A login screen where the user signs in with a phone number and a verification code. initView
 * sends taps on four views to one shared click listener, and shows the policy dialog if the view
 * model reports it has not been agreed to. initData asks the view model for update info.
 * startObserve then reacts to two results: loginResult opens MainActivity or shows a toast, and
 * updateInfo may show an update popup.
 */
package com.vallatro.proparking.ui.login

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.AppUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.XPopupCallback
import com.vallatro.proparking.R
import com.vallatro.proparking.base.BaseVMActivity
import com.vallatro.proparking.custom.dialog.DialogDelegate
import com.vallatro.proparking.custom.dialog.PolicyDialog
import com.vallatro.proparking.custom.dialog.UpdateDialog
import com.vallatro.proparking.custom.staticui.ClearEditText
import com.vallatro.proparking.custom.staticui.CountdownTextView
import com.vallatro.proparking.custom.staticui.qmui.layout.QMUIButton
import com.vallatro.proparking.model.UserRepository
import com.vallatro.proparking.ui.WebViewActivity
import com.vallatro.proparking.ui.home.MainActivity
import com.vallatro.proparking.utils.AppManagerUtil
import com.vallatro.proparking.utils.StatusbarUtil
import com.vallatro.proparking.utils.isPhoneNum
import com.vallatro.proparking.utils.toast
import com.vallatro.proparking.utils.getIntent

class LoginActivity : BaseVMActivity<LoginViewModel>() {

	override fun getVmClass() = LoginViewModel::class.java

	/**
	 * Built lazily through DialogDelegate; its confirm callback stores the current app version
	 * name through the view model.
	 */
	private val policyDialog by DialogDelegate(true, false) {
		PolicyDialog(this@LoginActivity) {
			vm.updateVersionInSp(AppUtils.getAppVersionName())
		}
	}

	override fun getLayoutResId(): Int {
		return R.layout.activity_login
	}

	override fun initView() {
		StatusbarUtil.setStatusBarTrans(this, false)
		val button: QMUIButton = findViewById(R.id.btn_login)
		button.setChangeAlphaWhenPress(true)
		button.setOnClickListener(clickListener)

		findViewById<CountdownTextView>(R.id.get_code).setOnClickListener(clickListener)
		findViewById<TextView>(R.id.textView2).setOnClickListener(clickListener)
		findViewById<TextView>(R.id.textView4).setOnClickListener(clickListener)
		if (!vm.isPolicyAgree) policyDialog.show()
	}

	override fun initData() {
		vm.getUpdateInfo()
	}

	/**
	 * Read fresh from the field on every access and trimmed, so " 138... " with spaces validates
	 * and is sent without them.
	 */
	private val phoneNo: String
		get() {
			val view = findViewById<ClearEditText>(R.id.et_phone)
			return view.text.toString().trim()
		}

	private val code: String
		get() {
			val view = findViewById<ClearEditText>(R.id.et_pwd)
			return view.text.toString().trim()
		}

	override fun startObserve() {
		super.startObserve()

		with(vm.loginResult) {
			observe(this@LoginActivity, Observer {
				// On success, MainActivity opens with from_login=true and this activity finishes,
				// so Back does not return here.
				if (it) {
					startActivity(getIntent<MainActivity>(pairs = listOf("from_login" to true)))
					finish()
				} else {
					toast("验证码出错")
				}
			})
		}
		vm.updateInfo.observe(this, Observer { updateInfo->
			if (updateInfo.status == 0) return@Observer
			if (updateInfo.status == 2 && UserRepository.instance.ignoreVersion == updateInfo.version) return@Observer
			// Tapping outside does not close the popup, so only the dialog or Back can dismiss it.
			XPopup.Builder(this)
				.dismissOnTouchOutside(false)
				.setPopupCallback(object : XPopupCallback {
					override fun onCreated() {
					}

					override fun onShow() {
					}

					override fun onDismiss() {
					}

					// For status 1, Back exits the whole app and the event is consumed; for other
					// statuses, returning false leaves Back to the popup.
					override fun onBackPressed(): Boolean {
						return if (updateInfo.status == 1) {
							AppManagerUtil.instance().AppExit(this@LoginActivity)
							true
						} else {
							false
						}
					}
				}).asCustom(
					UpdateDialog(this)
					.withUpDateInfo(updateInfo)
				).show()
		})
	}

	private val clickListener = View.OnClickListener {
		when (it.id) {
			R.id.get_code -> {
				if (!phoneNo.isPhoneNum()) {
					toast("手机号格式不正确")
					return@OnClickListener
				}
				// Focus moves to the code field before the code is requested and the countdown
				// starts.
				val clearEditText = findViewById<ClearEditText>(R.id.et_pwd)
				clearEditText.isFocusable = true
				clearEditText.isFocusableInTouchMode = true
				clearEditText.requestFocus()
				vm.getCheckCode(phoneNo)
				findViewById<CountdownTextView>(R.id.get_code).startCountdown()
			}
			R.id.btn_login -> {
				if (!phoneNo.isPhoneNum()) {
					toast("手机号格式不正确")
					return@OnClickListener
				}
				// Only emptiness is checked here; the code's format is not validated before
				// vm.login.
				if (code.isEmpty()) {
					toast("请输入验证码")
					return@OnClickListener
				}
				vm.login(phoneNo, code)
			}
			// Opens the service agreement page in WebViewActivity.
			R.id.textView2 -> {
				WebViewActivity.loadUrl(this, "http://www.company.example/parkh5/car/page/service.html", "服务协议")
			}
			// Opens the privacy policy page in WebViewActivity.
			R.id.textView4 -> {
				WebViewActivity.loadUrl(this, "http://www.company.example/parkh5/car/page/privacy.html", "隐私政策")
			}
		}
	}
}
