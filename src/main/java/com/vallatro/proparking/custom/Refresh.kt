/*
 * Mutable paging cursor: page starts at 1, limit sets page size.
 */
package com.vallatro.proparking.custom

data class Refresh(
    var page: Int = 1,
    val limit: Int = 20
)
