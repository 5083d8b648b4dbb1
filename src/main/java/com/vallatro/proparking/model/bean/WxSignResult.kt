/*
 * Holds payment-signing fields returned with the result code, each defaulting to an empty string.
 */
package com.vallatro.proparking.model.bean

import com.google.gson.annotations.SerializedName

class WxSignResult : XWC() {
    val appid: String = ""
    val noncestr: String = ""
    /**
     * Gson maps the JSON key package, a reserved Kotlin keyword, onto this property.
     */
    @SerializedName("package")
    val packageValue: String = ""
    val partnerid: String = ""
    val prepayid: String = ""
    val timestamp: String = ""
    val sign: String = ""
}
