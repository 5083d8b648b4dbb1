/*
 * Checks that UserAgentInterceptor adds the stored userid and token as query parameters to
 * getUserInfo and logout but not to getCheckCode or login. Retrofit sends four XWCApi calls in
 * order through an OkHttp client, and a second interceptor records each URL and answers locally,
 * so no network is used.
 */
package com.vallatro.proparking.model.api

import com.vallatro.proparking.AppTest
import com.vallatro.proparking.model.UserRepository
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class UserAgentInterceptorTest : AppTest() {
    @Test
    fun credentialsGoWithAllButSmsAndLogin() {
        UserRepository.instance.userid = "100001"
        UserRepository.instance.token = "tok1"
        val sent = mutableListOf<HttpUrl>()
        // The recorder is added after UserAgentInterceptor, so it sees each URL after that
        // interceptor has added its parameters.
        val client = OkHttpClient.Builder().addInterceptor(UserAgentInterceptor()).addInterceptor { chain ->
            sent += chain.request().url
            // Every call gets a 200 response with {"result":0}, which lets each suspend call
            // return normally.
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("{\"result\":0}".toResponseBody()).build()
        }.build()
        val api = Retrofit.Builder().client(client).addConverterFactory(GsonConverterFactory.create())
            .baseUrl("http://app.test/").build().create(XWCApi::class.java)
        runBlocking {
            api.getCheckCode("13812345678")
            api.login("TS1", "123456")
            api.getUserInfo()
            api.logout()
        }
        // Index order follows the calls: getCheckCode, login, getUserInfo, logout.
        assertEquals(listOf(null, null, "100001", "100001"), sent.map { it.queryParameter("userid") })
        assertEquals(listOf(null, null, "tok1", "tok1"), sent.map { it.queryParameter("token") })
    }
}
