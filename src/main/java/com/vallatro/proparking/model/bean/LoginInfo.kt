/*
 * Holds a nullable token and userid on top of XWC, and both start null.
 */
package com.vallatro.proparking.model.bean

class LoginInfo() : XWC() {

    val token: String? = null
    val userid: String? = null

}
