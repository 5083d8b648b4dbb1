/*
 * Describes one shop item (name, image, price, material and spec) plus its own cart state.
 */
package com.vallatro.proparking.model.bean

class CommodityItem() {
    val sid: Int = 0
    //商品名称
    val name: String = ""
    //商品图片地址
    val imgpath: String = ""
    val price: Long = -1L
    //材质
    val material: String = ""
    //规格
    val specification: String = ""
    val gtype: Int = -1

    /**
     * The last three fields are the only mutable ones here.
     */
    var checked: Boolean = false
    var quantity: Int = 1
    var odlimit: Int = 999
}
