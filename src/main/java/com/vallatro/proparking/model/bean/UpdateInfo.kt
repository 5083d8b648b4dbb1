/*
 * Carries an update's status, version, description text and download URL with the result code.
 */
package com.vallatro.proparking.model.bean

class UpdateInfo(val status: Int,
                 val version: String,
                 val content: String,
                 val downurl: String) : XWC()
