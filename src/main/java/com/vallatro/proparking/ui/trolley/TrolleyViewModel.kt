/*
 * Drives the shopping cart screen: it loads the cart's goods and freight, loads the default
 * address, then creates an order and starts WeChat or Alipay payment. Results reach the UI only
 * through the LiveData fields. The pay method reads defAddress and freight as they were left by
 * the two loads.
 */
package com.vallatro.proparking.ui.trolley

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.alipay.sdk.app.PayTask
import com.vallatro.proparking.base.BaseViewModel
import com.vallatro.proparking.base.fetch
import com.vallatro.proparking.custom.Refresh
import com.vallatro.proparking.custom.dialog.PayTypeDialog
import com.vallatro.proparking.model.ShopRepository
import com.vallatro.proparking.model.api.XWCApi
import com.vallatro.proparking.model.bean.Address
import com.vallatro.proparking.model.bean.CommodityItem
import com.vallatro.proparking.model.bean.CommodityList
import com.vallatro.proparking.utils.pay.PayResult
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TrolleyViewModel : BaseViewModel() {


    val goodsList = MutableLiveData<List<CommodityItem>>()
    val freight = MutableLiveData<Long>()
    val defAddress = MutableLiveData<Address?>()
    val zfbPayResult = MutableLiveData<String?>()


    /**
     * Its page and limit are passed to getGoodsList; refreshGoodsList resets page to 1 before
     * loading.
     */
    val refresh=Refresh(1,25)
    fun refreshGoodsList() {
        refresh.page=1
        loadGoodsList()
    }

    fun loadGoodsList(){
        fetch<CommodityList>{
            request{ShopRepository.instance.getGoodsList(refresh.page, refresh.limit)}
            success {
                // Each load replaces the list and freight rather than appending a page, so
                // observers always see only the latest response.
                goodsList.value=it.data
                freight.value=it.fremoney
            }
            error {
                // Errors and exceptions both clear the list and set freight to 0, so the UI sees
                // the same empty state either way.
                goodsList.value=null
                freight.value=0
            }
            exception {
                goodsList.value = null
                freight.value=0
            }

        }

    }


    fun getDefAddress() {
        fetch<Address> {
            request { ShopRepository.instance.getDefAddress() }
            success {
                defAddress.value = it
            }
            error {
                defAddress.value = null
            }
            exception {
                defAddress.value = null
            }
        }
    }

    // payType 1: WeChat Pay, 2: Alipay
    fun pay(payType:Int, activity:Activity, content:String,goodsPrice:Long){
        fetch<Unit> {
            request {
                val api= XWCApi()
                // Needs getDefAddress and loadGoodsList to have succeeded first; after their
                // error paths defAddress is null and freight is 0.
                val order=api.createOrder(
                    content,
                    goodsPrice,
                    defAddress.value!!.sid.orEmpty(),
                    freight.value!!,
                    payType)


                if (payType==PayTypeDialog.WX){

                    // The signed amount is goods price plus freight; for example, 1000 plus 200
                    // signs 1200, in the same unit as goodsPrice.
                    val data=XWCApi().wxSign(goodsPrice+freight.value!!
                        ,order.orderno)

                    val wxApi = WXAPIFactory.createWXAPI(activity, null)
                    wxApi.registerApp("YOUR_WECHAT_APP_ID")
                    val req = PayReq()
                    req.appId = data.appid
                    req.partnerId = data.partnerid
                    req.prepayId = data.prepayid
                    req.nonceStr = data.noncestr
                    req.timeStamp = data.timestamp
                    req.packageValue = "Sign=WXPay"
                    req.sign = data.sign
                    // sendReq only hands the request to WeChat, and this method posts no outcome
                    // for WeChat; only the Alipay branch sets zfbPayResult.
                    wxApi.sendReq(req)

                }else if (payType==PayTypeDialog.ZFB){
                    val zfbData=XWCApi().aliSign(goodsPrice+freight.value!!,order.orderno)

                    // payV2 blocks until the Alipay flow finishes, so it runs on Dispatchers.IO.
                    val result = PayResult(withContext(Dispatchers.IO) {
                        PayTask(activity).payV2(zfbData.prestr, true)
                    })
                    // Only the raw status string is posted, and observers must interpret it.
                    zfbPayResult.value=result.resultStatus


                }
            }
        }

    }



}
