package com.vallatro.proparking.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.vallatro.proparking.base.BaseActivity

import java.util.HashMap

class IntentParseActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return 0
    }

    override fun initView() {
    }

    override fun initData() {
        intent.data?.let {
            val intentUrl = it.toString()
            val parseIntent = parseIntent(this, intentUrl)
            parseIntent?.apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(parseIntent)
            }
            // This runs whether or not the link was accepted, so a rejected link still closes this
            // screen without opening anything.
            finish()
        }
    }

    /**
     * Returns null when the prefix check fails or when parsing throws. Otherwise it returns a
     * SplashActivity intent, whatever query parameters the link carries.
     */
    private fun parseIntent(context: Context, intentUrl: String): Intent? {
        if (!isProParkingScheme(intentUrl))
            return null

        try {
            val uri = Uri.parse(intentUrl)
            val queryParameterNames = uri.queryParameterNames
            if (queryParameterNames.isNotEmpty()) {
                val map = HashMap<String, String?>()
                queryParameterNames.forEach {
                    map[it] = uri.getQueryParameter(it)
                }
            }
            return Intent(context, SplashActivity::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    private fun isProParkingScheme(intentUrl: String?): Boolean {
        return intentUrl?.run { length > 0 && (startsWith("proparking") || startsWith("http://") || startsWith("https://")) } ?: false
    }
}
