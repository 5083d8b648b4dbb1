/*
 * Carries one address record, and @Parcelize writes its Parcelable code from the constructor
 * properties.
 */
package com.vallatro.proparking.model.bean

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Address constructor(
        val countflag: Int = -1,
        val defflag: Int = -1,
        val sid: String,
        val recname: String,
        val mono: String,
        val province: String,
        val city: String,
        val area: String,
        val pkcode: String,
        val deaddress: String,
        var adddefault: Int
) : XWC(), Parcelable {
}
