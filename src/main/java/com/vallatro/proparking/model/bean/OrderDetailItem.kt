/*
 * Plain immutable record of one ordered item: name, image, price, quantity, spec and material.
 */
package com.vallatro.proparking.model.bean

data class OrderDetailItem(
        val name: String,
        val imgpath: String,
        val price: Long,
        val quantity: Int,
        val specification: String,
        val material: String
)
