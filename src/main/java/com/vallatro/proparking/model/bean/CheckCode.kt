/*
 * Holds a nullable tsid on top of XWC, which stays null until assigned.
 */
package com.vallatro.proparking.model.bean

class CheckCode() : XWC(){

    var tsid: String? = null
}
