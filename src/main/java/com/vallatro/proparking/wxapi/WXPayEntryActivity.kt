/*
 * Lets the WeChat SDK parse the launching intent and call back onReq or onResp on this activity,
 * then finishes so that no screen of its own stays open. Only pay responses are acted on: success
 * brings TrolleyActivity forward with the extra wx set to success, and any other result code shows
 * a toast.
 */
package com.vallatro.proparking.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.vallatro.proparking.ui.trolley.TrolleyActivity
import com.vallatro.proparking.utils.toast

/**
 * WeChat delivers the payment result here; a success goes back to TrolleyActivity's onNewIntent.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // A null response or any other command type is ignored.
        if (resp?.type != ConstantsAPI.COMMAND_PAY_BY_WX) return
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // CLEAR_TOP also removes any activities above TrolleyActivity in the task.
            startActivity(Intent(this, TrolleyActivity::class.java).putExtra("wx", "success")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        } else {
            // Every code other than ERR_OK lands here, user cancellation included.
            toast("支付失败")
        }
    }
}
