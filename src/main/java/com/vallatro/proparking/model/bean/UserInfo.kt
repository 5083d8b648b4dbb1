/*
 * Holds user fields as nullable strings that start null; private setters make them read-only
 * outside this class.
 */
package com.vallatro.proparking.model.bean

class UserInfo : XWC() {
    var userid: String? = null
        private set
    var mobno: String? = null
        private set
    var kfphoneno: String? = null
        private set
    var ordercount: String? = null
        private set
    var qrcodef: String? = null
        private set
    var qrcoden: String? = null
        private set
}
