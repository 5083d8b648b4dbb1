/*
 * Holds the order list for an orders screen: loadOrderList requests the page and limit held in
 * refresh from ShopRepository, then posts the returned data to orderList, or null if the request
 * errors or throws, so observers can tell failure from results.
 */
package com.vallatro.proparking.ui.orders

import androidx.lifecycle.MutableLiveData
import com.vallatro.proparking.base.BaseViewModel
import com.vallatro.proparking.base.fetch
import com.vallatro.proparking.custom.Refresh
import com.vallatro.proparking.model.ShopRepository
import com.vallatro.proparking.model.bean.OrderItem
import com.vallatro.proparking.model.bean.XWCList

class OrderListViewModel: BaseViewModel() {

    val refresh = Refresh(page = 1, limit = 25)

    val orderList = MutableLiveData<List<OrderItem>>()

    fun refreshOrderList(){
        // Resetting to page 1 makes a refresh reload the first 25-item page; each load replaces
        // orderList rather than adding to it.
        refresh.page = 1
        loadOrderList()
    }

    fun loadOrderList(){
        fetch<XWCList<OrderItem>>{
            request{ ShopRepository.instance.getOrderList(refresh.page, refresh.limit) }
            success { orderList.value = it.data }

            error { orderList.value = null }
            exception { orderList.value = null }
        }
    }

}
