/*
 * Parcelable record of a code with car brand, series and plate fields.
 */
package com.vallatro.proparking.model.bean

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class CodeInfo(
        var pkcode: String,
        var type: Int,
        val brandid: String,
        val brandname: String,
        val carseries: String,
        val lpnbhead: String,
        val lpnumber: String//车牌号码
) : XWC(), Parcelable {
    var gourl: String = ""
}
