/*
 * Declares a streaming GET download of an absolute URL; the companion builds its Retrofit proxy
 * lazily, once, and invoke returns that shared instance.
 */
package com.vallatro.proparking.model.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownLoadApi {

    @GET
    @Streaming
    fun download(@Url url:String):Call<ResponseBody>

    companion object{
        val downLoadApiImpl by lazy {
            getDownloadRetrofitInstance().create(DownLoadApi::class.java)
        }
        operator fun invoke():DownLoadApi = downLoadApiImpl
    }
}
