/*
 * Adds an order number, defaulting to empty, to the inherited result code.
 */
package com.vallatro.proparking.model.bean

class OrderNo : XWC() {
    val orderno: String = ""
}
