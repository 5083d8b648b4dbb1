/*
 * Holds address state for a screen to observe: it loads one page of addresses from ShopRepository
 * into addressList, and sets a default address. Both requests go through the fetch builder, whose
 * request block makes the repository call and whose success, error and exception blocks post
 * results. While the default-address request runs, progress is reported through mLoadingLiveData
 * and the outcome through setDefAddressResult.
 */
package com.vallatro.proparking.ui.trolley

import androidx.lifecycle.MutableLiveData
import com.vallatro.proparking.base.BaseViewModel
import com.vallatro.proparking.base.fetch
import com.vallatro.proparking.custom.Refresh
import com.vallatro.proparking.custom.dialog.Status
import com.vallatro.proparking.model.ShopRepository
import com.vallatro.proparking.model.bean.Address
import com.vallatro.proparking.model.bean.XWCList

class AddressListViewModel : BaseViewModel() {
    val refresh = Refresh(1, 25)
    val addressList = MutableLiveData<List<Address>>()
    val setDefAddressResult = MutableLiveData<Boolean>()


    fun refreshAddressList() {
        // Resetting the page before loading means a refresh always fetches the first page,
        // whatever page was reached before.
        refresh.page = 1
        loadAddressList()
    }

    fun loadAddressList() {
        fetch<XWCList<Address>> {
            request {
                ShopRepository.instance.getAddressList(refresh.page, refresh.limit)
            }
            success {
                // Each successful load replaces the whole list with this page's data; nothing here
                // appends to earlier pages.
                addressList.value = it.data
            }
            error {
                // A failure posts null instead of keeping the old list, so observers must treat
                // null as a failed load.
                addressList.value = null
            }
            exception {
                addressList.value = null
            }
        }
    }

    fun setDefAddress(sid: String) {
        fetch {
            request {
                ShopRepository.instance.setDefAddress(sid)
            }
            before {
                mLoadingLiveData.value = Status.loading()
            }
            end {
                mLoadingLiveData.value = Status.none()
            }
            success {
                mLoadingLiveData.value = Status.success("设置默认地址成功")
                // This is set to true here and to false on both error and exception, so observers
                // get one Boolean per call whatever kind of failure occurs.
                setDefAddressResult.value = true
            }
            error {
                mLoadingLiveData.value = Status.error("设置默认地址失败")
                setDefAddressResult.value = false
            }
            exception {
                mLoadingLiveData.value = Status.error("设置默认地址失败")
                setDefAddressResult.value = false
            }
        }
    }
}
