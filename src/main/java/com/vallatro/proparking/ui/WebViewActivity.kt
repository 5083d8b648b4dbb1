/*
 * Shows a web page inside an embedded AgentWeb view. The header is either a bare back arrow under
 * a blue fake status bar or a full title bar, depending on whether a title was passed. The
 * companion's loadUrl packs the url and title into intent extras. initView reads the title to pick
 * the header, and initData reads the url and builds the web view in web_container 50 ms later.
 */
package com.vallatro.proparking.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.just.agentweb.AgentWeb
import com.vallatro.proparking.R
import com.vallatro.proparking.base.BaseActivity
import com.vallatro.proparking.utils.StatusbarUtil
import com.vallatro.proparking.utils.initTitle

import java.io.Serializable

class WebViewActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_web_view
    }

    override fun initView() {
        // A missing extra is treated the same as the empty default that loadUrl passes.
        val title = intent.getStringExtra("title") ?: ""
        // With an empty title, the status bar is made transparent and a fake status view tinted
        // blue_3 is added to the content view. The standalone back icon then closes the screen.
        // With a non-empty title, the navigation bar is shown and initTitle fills it instead.
        if (TextUtils.isEmpty(title)) {
            StatusbarUtil.setStatusBarTrans(this, false)
            StatusbarUtil.setFakeStatusView(
                this,
                findViewById<LinearLayout>(R.id.content),
                ContextCompat.getColor(this, R.color.blue_3)
            )
            findViewById<ImageView>(R.id.iv_back).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    finish()
                }
            }
        } else {
            findViewById<ConstraintLayout>(R.id.navigation).visibility = View.VISIBLE
            initTitle(title, true, true)
        }

    }

    override fun initData() {
        val url = intent.getStringExtra("url") ?: ""
        // The AgentWeb setup is posted to web_container's message queue with a 50 ms delay. It
        // therefore runs on the UI thread after initData has returned, not inside it.
        findViewById<LinearLayout>(R.id.web_container).postDelayed({
            // The web view fills the container in both directions, and the default progress
            // indicator is drawn in blue_3 with a height argument of 1.
            val agentWeb = AgentWeb.with(this)
                .setAgentWebParent(
                    findViewById(R.id.web_container),
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                )
                .useDefaultIndicator(ContextCompat.getColor(this@WebViewActivity, R.color.blue_3), 1)
                .createAgentWeb()
                .ready()
                .go(url)
            val webView = agentWeb.webCreator.webView
            // The WebView only exists once createAgentWeb has run, so overscroll effects can be
            // turned off only at this point.
            webView.overScrollMode = View.OVER_SCROLL_NEVER
        }, 50)


    }

    companion object {
        /**
         * Leaving out the title sends "", which makes initView choose the back-arrow header.
         */
        fun loadUrl(context: Context, url: String, title: String = "") {
            // Both values here are Strings. Because a when expression takes its first matching
            // branch, they go through the String case rather than the later CharSequence or
            // Serializable cases, which would also match.
            val pairs = arrayListOf<Pair<String, Any?>>(
                Pair("url", url),
                Pair("title", title)
            )
            val intent = Intent(context, WebViewActivity::class.java)
            for ((key, value) in pairs) {
                // A value that matches no branch, including null, is skipped silently, so no extra
                // is added for its key.
                when (value) {
                    is Int -> intent.putExtra(key, value)
                    is Byte -> intent.putExtra(key, value)
                    is Char -> intent.putExtra(key, value)
                    is Short -> intent.putExtra(key, value)
                    is Boolean -> intent.putExtra(key, value)
                    is Long -> intent.putExtra(key, value)
                    is Float -> intent.putExtra(key, value)
                    is Double -> intent.putExtra(key, value)
                    is String -> intent.putExtra(key, value)
                    is CharSequence -> intent.putExtra(key, value)
                    is Parcelable -> intent.putExtra(key, value)
                    is Array<*> -> intent.putExtra(key, value)
                    is ArrayList<*> -> intent.putExtra(key, value)
                    is Serializable -> intent.putExtra(key, value)
                    is BooleanArray -> intent.putExtra(key, value)
                    is ByteArray -> intent.putExtra(key, value)
                    is ShortArray -> intent.putExtra(key, value)
                    is CharArray -> intent.putExtra(key, value)
                    is IntArray -> intent.putExtra(key, value)
                    is LongArray -> intent.putExtra(key, value)
                    is FloatArray -> intent.putExtra(key, value)
                    is DoubleArray -> intent.putExtra(key, value)
                    is Bundle -> intent.putExtra(key, value)
                    is Intent -> intent.putExtra(key, value)
                }
            }
            // No new-task flag is set, so the given context must be able to start an activity in
            // its own task, as an Activity can.
            context.startActivity(intent)
        }

    }
}
