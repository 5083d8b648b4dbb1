/*
 * Holds one string, prestr, on top of XWC, and it starts empty.
 */
package com.vallatro.proparking.model.bean

class AliSignResult() : XWC() {

    val prestr: String = ""
}
