/*
 * Immutable value of province, city, area and code strings, compared by all four fields.
 */
package com.vallatro.proparking.ui.trolley

data class PCAC(
    val province: String,
    val city: String,
    val area: String,
    val code: String
)
