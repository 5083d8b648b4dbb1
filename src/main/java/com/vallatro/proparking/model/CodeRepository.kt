/*
 * Forwards code lookup, judging, binding and editing calls one-to-one to XWCApi, and returns
 * whatever the api returns without checking or caching the results. A shared instance is built
 * lazily under synchronization with its own XWCApi. The constructor stays public, so a different
 * api can also be passed in.
 */
package com.vallatro.proparking.model

import com.vallatro.proparking.model.api.XWCApi
import kotlin.LazyThreadSafetyMode

class CodeRepository(private val api: XWCApi){


    suspend fun getBrandList() = api.getBrandList()

    suspend fun judgeCode(code: String, type: Int) = api.judgeCode(code, type)

    /**
     * Unlike bindCode, this also passes name through to the api.
     */
    suspend fun firstBindCode(pkcode: String, type: Int, brandid: String, brandname: String, carseries: String, lpnbhead: String, lpnumber: String, name: String) = api.firstBindCode(pkcode, type, brandid, brandname, carseries, lpnbhead, lpnumber,name)

    suspend fun bindCode(pkcode: String, type: Int, brandid: String, brandname: String, carseries: String, lpnbhead: String, lpnumber: String) = api.bindCode(pkcode, type, brandid, brandname, carseries, lpnbhead, lpnumber)

    suspend fun editCode(pkcode: String, brandid: String, brandname: String, carseries: String, lpnbhead: String, lpnumber: String) = api.editCode(pkcode, brandid, brandname, carseries, lpnbhead, lpnumber)



    companion object {
        val instance: CodeRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CodeRepository(XWCApi())
        }
    }

}
