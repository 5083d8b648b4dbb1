/*
 * Holds one order summary row; being a data class, it compares, hashes and copies by all seven
 * fields.
 */
package com.vallatro.proparking.model.bean

data class OrderItem(val orderno: String,
                     val money: Long,
                     val createtime: String,
                     val imgpaths: String,
                     val name: String,
                     val goodsnum: Int,
                     val glistnum: Int)
