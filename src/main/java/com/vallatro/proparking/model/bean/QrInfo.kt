/*
 * Pairs a name with a QR URL, alongside the inherited result code.
 */
package com.vallatro.proparking.model.bean

class QrInfo(
        val name: String,
        val qrurl: String
) : XWC()
