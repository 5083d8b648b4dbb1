package com.vallatro.proparking.utils

import java.math.BigDecimal

object AmountUtils {
    /** Fen to yuan with two decimals: 1500 -> "15.00". */
    fun changeF2YSafe(amount: Long): String = BigDecimal.valueOf(amount, 2).toPlainString()
}
