/*
 * Base response type, whose result code stays -1 until assigned.
 */
package com.vallatro.proparking.model.bean

open class XWC {
    var result: Int = -1
}
