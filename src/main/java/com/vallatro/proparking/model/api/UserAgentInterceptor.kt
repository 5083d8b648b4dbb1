/*
 * Rewrites outgoing GET requests to carry the current user's id and token as extra query
 * parameters. Both are read from UserRepository on every request, and any other request passes
 * through unchanged.
 */
package com.vallatro.proparking.model.api

import com.vallatro.proparking.model.UserRepository
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor:Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
            if(request.method == "GET"){
                val httpUrl = request.url
                // A URL with no FunName parameter yields null here, which matches neither
                // exclusion, so it still gets credentials.
                val funName = httpUrl.queryParameter("FunName")
                // SMS code and login requests are sent without user credentials
                if(funName != "pkGetSmsVcode"
                    && funName != "pkLoginAuth"){
                    val newUrl = httpUrl.newBuilder()
                        .addEncodedQueryParameter("userid", UserRepository.instance.userid)
                        .addEncodedQueryParameter("token", UserRepository.instance.token).build()
                    request = request.newBuilder().url(newUrl).build()
                }
            }
        return chain.proceed(request)
    }
}
