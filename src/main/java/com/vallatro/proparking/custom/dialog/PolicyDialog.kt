/*
 * Shows a centered popup that asks the user to accept the service terms and privacy policy before
 * using the app. In onCreate, SpanUtils builds the body text, and two ClickableSpans turn the
 * bracketed titles into links that open web pages in WebViewActivity. The right button hands this
 * dialog to the caller's confirmAction and then closes it. The left button closes it and exits the
 * whole app, so declining gives no way to continue.
 */
package com.vallatro.proparking.custom.dialog

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.lxj.xpopup.core.CenterPopupView
import com.vallatro.proparking.R
import com.vallatro.proparking.ui.WebViewActivity
import kotlinx.android.synthetic.main.dialog_policy.view.*

class PolicyDialog(context: Context, private val confirmAction: (dialog: PolicyDialog) -> Unit) :
    CenterPopupView(context) {

    // Opens the service terms page with its title when tapped; updateDrawState colors it blue_3
    // and underlines it so it reads as a link.
    private val serviceSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            WebViewActivity.loadUrl(
                context,
                "http://www.parking-app.example/parkh5/car/page/service.html",
                "服务协议"
            )
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ColorUtils.getColor(R.color.blue_3)
            ds.isUnderlineText = true
        }
    }

    // Same link styling as serviceSpan, but it opens the privacy policy page.
    private val policySpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            WebViewActivity.loadUrl(
                context,
                "http://www.parking-app.example/parkh5/car/page/privacy.html",
                "隐私政策"
            )
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ColorUtils.getColor(R.color.blue_3)
            ds.isUnderlineText = true
        }
    }

    override fun onCreate() {
        super.onCreate()
        tv_right.setOnClickListener {
            // The callback runs before dismiss, so it receives the dialog while it is still
            // showing.
            confirmAction(this)
            dismiss()
        }

        tv_left.setOnClickListener {
            dismiss()
            AppUtils.exitApp()
        }

        // Each setClickSpan applies to the segment appended just before it, so each span covers
        // only its bracketed title.
        SpanUtils.with(tv_content)
            .appendLine("尊敬的用户，你好")
            .appendLine()
            .append("为了加强对您个人信息的保护，请您在使用前仔细阅读")
            .append("《服务协议》")
            .setClickSpan(serviceSpan)
            .append("和")
            .append("《隐私政策》")
            .setClickSpan(policySpan)
            .append("了解详细信息，我们将严格按照本协议和政策内容来使用和保护您的个人信息，为您提供更好的服务。")
            .appendLine()
            .append("如您同意，请点击“同意”开始接受我们的服务，感谢您的信任。")
            .create()
    }

    override fun getImplLayoutId() = R.layout.dialog_policy
}
