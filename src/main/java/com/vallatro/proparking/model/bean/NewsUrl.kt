/*
 * Wraps a single url string given to the constructor and extends XWC.
 */
package com.vallatro.proparking.model.bean

class NewsUrl(val url: String) : XWC() {
}
