/*
 * Forwards address, code list, goods and order requests to XWCApi and returns the api results
 * unchanged. Adding, updating and deleting addresses all go through one editAddress call, told
 * apart by an action string in the first argument. A shared instance is built lazily under
 * synchronization.
 */
package com.vallatro.proparking.model

import com.vallatro.proparking.model.api.XWCApi
import kotlin.LazyThreadSafetyMode

class ShopRepository(private val api: XWCApi){

    /**
     * Adding passes an empty sid, and the other fields go through as given.
     */
    suspend fun addAddress(recname:String,mono:String,province:String,city:String,area:String,pkcode:String,deaddress:String )=api.editAddress("add","",recname,mono,province,city,area,pkcode,deaddress)

    suspend fun updateAddress(sid:String,recname:String,mono:String,province:String,city:String,area:String,pkcode:String,deaddress:String )=api.editAddress(
        "update",sid,recname,mono,province,city,area,pkcode,deaddress)

    /**
     * Deleting needs only the sid, so every address field is sent empty.
     */
    suspend fun delAddress(sid:String)=api.editAddress("del",sid,"","","","","","","")

    suspend fun getDefAddress()=api.defAddress()

    suspend fun setDefAddress(sid:String)=api.setDefAddress(sid)

    /**
     * page and limit are passed straight through with no checks here.
     */
    suspend fun getAddressList(page:Int,limit:Int)=api.getAddressList(page,limit)

    suspend fun getMyCodeList(type:Int,page:Int,limit:Int)=api.getCodeList(type,page,limit)

    suspend fun getGoodsList(page:Int,limit:Int)=api.getGoodsList(page,limit)

    suspend fun getOrderList(page:Int,limit:Int)=api.getOrderList(page,limit)

    suspend fun getOrderDetail(orderNo:String)=api.getOrderDetail(orderNo)

    companion object {
        val instance: ShopRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ShopRepository(XWCApi())
        }
    }

}
