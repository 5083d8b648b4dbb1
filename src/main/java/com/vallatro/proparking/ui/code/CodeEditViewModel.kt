/*
 * Holds the UI state for binding, first-time binding, editing and deleting a code, plus the brand
 * list and QR info those screens need. Each public method runs one fetch block whose request
 * lambda calls CodeRepository.instance or a new XWCApi. The success, error and exception callbacks
 * then write to this class's LiveData fields or to the mLoadingLiveData it inherits from
 * BaseViewModel. The three bind and edit calls report only through mLoadingLiveData, while delCode
 * reports its outcome through delResult.
 */
package com.vallatro.proparking.ui.code

import androidx.lifecycle.MutableLiveData
import com.vallatro.proparking.base.BaseViewModel
import com.vallatro.proparking.base.fetch
import com.vallatro.proparking.custom.dialog.Status
import com.vallatro.proparking.custom.dialog.brandselect.BrandItem
import com.vallatro.proparking.model.CodeRepository
import com.vallatro.proparking.model.api.XWCApi
import com.vallatro.proparking.model.bean.QrInfo
import com.vallatro.proparking.model.bean.XWC
import com.vallatro.proparking.model.bean.XWCList

class CodeEditViewModel : BaseViewModel() {

    /**
     * Stays unset until getBrandList succeeds, then holds the data list of that response.
     */
    val brandList = MutableLiveData<List<BrandItem>>()
    /**
     * Stays unset until getQrInfo succeeds, then holds the qrurl of that response.
     */
    val qrUrl = MutableLiveData<String>()
    /**
     * Set true on success and false from both the error and exception callbacks, so observers
     * cannot tell those two failure paths apart.
     */
    val delResult = MutableLiveData<Boolean>()

    fun getBrandList(){
        fetch<XWCList<BrandItem>> {
            request {
                CodeRepository.instance.getBrandList()
            }
            success {
                brandList.value = it.data
            }
        }
    }

    /**
     * Sends type as well as the brand and plate fields, whereas editCode does not send a type.
     */
    fun bind(
        pkcode: String, type: Int, brandid: String, brandname: String, carseries: String,
        lpnbhead: String, lpnumber: String
    ) {
        fetch<XWC> {
            before {
                mLoadingLiveData.value = Status.loading()
            }
            request {
                CodeRepository.instance.bindCode(
                    pkcode, type, brandid, brandname, carseries, lpnbhead, lpnumber
                )
            }
            success {
                mLoadingLiveData.value = Status.success("绑定成功")
            }
            error {
                mLoadingLiveData.value = Status.error("绑定失败")
            }
            // Resets the status to none with no message, unlike the error callback, which shows a
            // failure message.
            exception {
                mLoadingLiveData.value = Status.none()
            }
        }

    }

    /**
     * Same as bind, but passes the extra name field to firstBindCode instead of calling bindCode.
     */
    fun firstBind(
        pkcode: String,
        type: Int,
        brandid: String,
        brandname: String,
        carseries: String,
        lpnbhead: String,
        lpnumber: String,
        name: String
    ) {
        fetch<XWC> {
            before {
                mLoadingLiveData.value = Status.loading()
            }
            request {
                CodeRepository.instance.firstBindCode(
                    pkcode,
                    type,
                    brandid,
                    brandname,
                    carseries,
                    lpnbhead,
                    lpnumber,
                    name
                )
            }
            success {
                mLoadingLiveData.value = Status.success("绑定成功")
            }
            error {
                mLoadingLiveData.value = Status.error("绑定失败")
            }
            exception {
                mLoadingLiveData.value = Status.none()
            }
        }

    }

    /**
     * Shares bind's loading, success and failure handling through mLoadingLiveData, with
     * edit-specific messages.
     */
    fun editCode(
        pkcode: String, brandid: String, brandname: String,
        carseries: String, lpnbhead: String, lpnumber: String
    ) {
        fetch<XWC> {
            before {
                mLoadingLiveData.value = Status.loading()
            }
            request {
                CodeRepository.instance.editCode(
                    pkcode, brandid, brandname, carseries, lpnbhead, lpnumber
                )
            }
            success {
                mLoadingLiveData.value = Status.success("编辑成功")
            }
            error {
                mLoadingLiveData.value = Status.error("编辑失败")
            }
            exception {
                mLoadingLiveData.value = Status.none()
            }
        }
    }

    /**
     * Has no before callback, so no loading status is shown, and only success is handled, so a
     * failure leaves qrUrl unchanged.
     */
    fun getQrInfo() {
        fetch<QrInfo> {
            request {
                XWCApi().getQrInfo()
            }
            success {
                qrUrl.value = it.qrurl
            }
        }
    }

    fun delCode(pkcode: String) {
        fetch<XWC> {
            before {
                // The outcome is reported through delResult, and none of the later callbacks
                // writes mLoadingLiveData again.
                mLoadingLiveData.value = Status.loading()
            }
            request {
                XWCApi().delCode(pkcode)
            }
            success {
                delResult.value = true
            }
            error {
                delResult.value = false
            }
            exception {
                delResult.value = false
            }
        }
    }
}
