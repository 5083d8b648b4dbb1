/*
 * Carries an order's header fields (recipient, address, totals, freight) together with the
 * OrderDetailItem list and result code inherited from XWCList.
 */
package com.vallatro.proparking.model.bean

class OrderDetailList(val createtime: String,
                      val recname: String,
                      val mono: String,
                      val address: String,
                      val summoney: Long,
                      val goodsnum: Int,
                      val freight: Long,
                      val gdmoney: Long) : XWCList<OrderDetailItem>()
