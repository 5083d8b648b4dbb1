/*
 * Extends XWCList of CommodityItem, adding a fremoney amount given at construction.
 */
package com.vallatro.proparking.model.bean

class CommodityList(val fremoney: Long) : XWCList<CommodityItem>() {
}
