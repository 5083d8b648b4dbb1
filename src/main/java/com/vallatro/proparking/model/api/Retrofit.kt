/*
 * Builds the app's Retrofit instances. getRetrofitInstance pairs a logging, credential-adding
 * OkHttp client with Gson conversion for a given base URL. getDownloadRetrofitInstance uses
 * Retrofit's default client, with no converter, and delivers callbacks on the disk IO executor.
 */
package com.vallatro.proparking.model.api

import com.vallatro.proparking.utils.AppExecutors
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

private const val TIME_OUT = 5
private fun getOkClient():OkHttpClient{
    return OkHttpClient.Builder().apply {
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }
        addInterceptor(loggingInterceptor)
        addInterceptor(UserAgentInterceptor())
        // Only the connect timeout is set, to five seconds; read and write timeouts keep OkHttp's
        // defaults.
        connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
    }.build()
}


fun getRetrofitInstance(baseUrl : String):Retrofit = Retrofit.Builder()
    .client(getOkClient())
    .addConverterFactory(GsonConverterFactory.create())
    .baseUrl(baseUrl)
    .build()

fun getDownloadRetrofitInstance():Retrofit = Retrofit.Builder()
    .baseUrl(System.getProperty("proparking.baseUrl", "http://203.0.113.10:83"))
    .callbackExecutor(AppExecutors.getInstance().diskIO())
    .build()
