/*
 * Holds one address entry: its code, its display label and its raw child JSON.
 */
package com.vallatro.proparking.custom.dialog

import org.json.JSONObject

data class AddressBean(val value: String, val label: String, val next: JSONObject?)
