/*
 * Runs a QR-code scanner and checks each decoded string for the expected page key. If it matches,
 * the string is parsed as a URI, sent to CodeRepository for a check, and the result code picks
 * either CodeEditActivity in one of three modes or a web page. Any other outcome shows a hint
 * dialog whose confirm restarts decoding. Network work runs in this activity's own coroutine
 * scope, which is cancelled in onDestroy.
 */
package com.vallatro.proparking.ui.code

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.king.zxing.CaptureActivity
import com.king.zxing.DecodeFormatManager
import com.vallatro.proparking.R
import com.vallatro.proparking.custom.dialog.CenterHintDialog
import com.vallatro.proparking.custom.dialog.DialogDelegate
import com.vallatro.proparking.model.CodeRepository
import com.vallatro.proparking.ui.WebViewActivity
import com.vallatro.proparking.utils.initTitle

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Description: 二维码扫描页面
 */

class ScanActivity : CaptureActivity(), CoroutineScope {
    /**
     * Coroutines started with launch run on the main thread, so the dialog and startActivity calls
     * need no thread switch.
     */
    override val coroutineContext: CoroutineContext = MainScope().coroutineContext
    private val confirmDialog by DialogDelegate {
        // Scanning is set to stop after one decode, so confirming the hint is what resumes
        // scanning.
        CenterHintDialog(this, onlyConfirm = true, confirmAction = { captureHelper.restartPreviewAndDecode() })
    }

    companion object {
        const val PROPARK_KEY = "movecar.html"
    }

    /**
     * Returns true in every case, including when result is null, and nothing is done for null.
     */
    override fun onResultCallback(result: String?): Boolean {
        result?.let {
            if (isProparkCode(it)) {
                parseCode(it)
            } else {
                codeError("请扫描挪车码或防丢码")
            }
        }
        return true
    }

    private fun parseCode(qrCodeStr: String) {
        val uri = Uri.parse(qrCodeStr)
        var code = ""
        var type = 0
        // A missing type stays 0 and is rejected below; a present but non-numeric type becomes -1
        // and is sent on. For example, "movecar.html?code=A1&type=2" yields code "A1" and type 2.
        for (s in uri.queryParameterNames) {
            if (s == "code") {
                code = uri.getQueryParameter(s) ?: ""
            } else if ("type" == s) {
                type = uri.getQueryParameter(s)?.toIntOrNull() ?: -1
            }
        }
        // Without both a code and a non-zero type, no request is sent and the retry hint is shown.
        if (code.isNotEmpty() && type != 0) {
            launch {
                // If judgeCode throws, the hint is shown and the coroutine returns before info is
                // used.
                val info = try {
                    CodeRepository.instance.judgeCode(code, type)
                } catch (e: Exception) {
                    codeError("扫码出错，请重试")
                    return@launch
                }
                try {
                    // Results 5, 6 and 3 open CodeEditActivity in modes 1, 2 and 3, carrying the
                    // scanned code and type in info. FLAG_ACTIVITY_FORWARD_RESULT passes any
                    // result for this activity on to the new one, and finish() then removes the
                    // scanner.
                    when (info.result) {
                        5 -> {
                            info.pkcode = code
                            info.type = type
                            val intent = Intent(this@ScanActivity, CodeEditActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                            intent.putExtra("mode", 1)
                            intent.putExtra("info", info)
                            startActivity(intent)
                            finish()
                        }
                        6 -> {
                            info.pkcode = code
                            info.type = type
                            val intent = Intent(this@ScanActivity, CodeEditActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                            intent.putExtra("mode", 2)
                            intent.putExtra("info", info)
                            startActivity(intent)
                            finish()
                        }
                        4 -> {
                            WebViewActivity.loadUrl(this@ScanActivity, info.gourl)
                            finish()
                        }
                        3 -> {
                            info.pkcode = code
                            info.type = type
                            val intent = Intent(this@ScanActivity, CodeEditActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                            intent.putExtra("mode", 3)
                            intent.putExtra("info", info)
                            startActivity(intent)
                            finish()
                        }
                        else -> {
                            codeError("扫码出错，请重试")
                        }
                    }
                } catch (e: Exception) {
                    codeError("扫码出错，请重试")
                }
            }
        } else {
            codeError("扫码出错，请重试")
        }
    }

    private fun codeError(hint: String) {
        confirmDialog.setContent(hint).show()
    }

    private fun isProparkCode(qrCodeStr: String): Boolean {
        // The key may appear anywhere in the string, not only in the path.
        return qrCodeStr.isNotEmpty() && qrCodeStr.contains(PROPARK_KEY)
    }

    override fun getLayoutId(): Int = R.layout.activity_scan
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitle("二维码扫描", true)
        // Only QR formats are decoded, with beep and vibration on each result.
        getCaptureHelper()
            .playBeep(true)
            .vibrate(true)
            .decodeFormats(DecodeFormatManager.QR_CODE_FORMATS)
            .supportVerticalCode(true)
            .continuousScan(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending judgeCode call so it cannot show a dialog or start a screen after
        // this activity is destroyed.
        cancel()
    }
}
