/*
 * Loads one order's details through ShopRepository inside the base fetch block. On success it
 * stores the result in orderDetailList, the LiveData that OrderDetailActivity observes.
 */
package com.vallatro.proparking.ui.orders

import androidx.lifecycle.MutableLiveData

import com.vallatro.proparking.base.BaseViewModel
import com.vallatro.proparking.base.fetch
import com.vallatro.proparking.model.ShopRepository
import com.vallatro.proparking.model.bean.OrderDetailList

class OrderDetailViewModel : BaseViewModel() {
    val orderDetailList = MutableLiveData<OrderDetailList>()
    fun getOrderDetail(orderNo:String) {
        fetch<OrderDetailList> {
            request { ShopRepository.instance.getOrderDetail(orderNo) }

            success {
                // Setting value notifies active observers at once.
                orderDetailList.value = it
            }

            error {  }

            exception {  }
        }
    }

}
