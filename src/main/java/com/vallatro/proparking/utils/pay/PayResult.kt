/*
 * Reads the three known keys out of the raw result map; a null map or an absent key leaves that
 * field null.
 */
package com.vallatro.proparking.utils.pay

/** The answer of Alipay's PayTask.payV2. */
class PayResult(raw: Map<String, String>?) {
    val resultStatus: String? = raw?.get("resultStatus")
    val result: String? = raw?.get("result")
    val memo: String? = raw?.get("memo")
}
