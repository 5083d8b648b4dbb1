/*
 * Adds a nullable item list and a total count, defaulting to 0, to the result code.
 */
package com.vallatro.proparking.model.bean

open class XWCList<T> : XWC() {
    var data: List<T>? = null
        private set
    val totalcount: Int? = 0
}
