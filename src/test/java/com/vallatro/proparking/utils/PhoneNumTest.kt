/*
 * Tests the isPhoneNum check and the hidePhoneNum mask on fixed sample strings.
 */
package com.vallatro.proparking.utils

import com.vallatro.proparking.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PhoneNumTest : AppTest() {
    @Test
    fun phoneNumbersAreElevenDigitsFromOneAndMaskedInTheMiddle() {
        assertTrue("13812345678".isPhoneNum())
        // Each sample breaks one rule: it is empty, has ten or twelve digits, starts with 2, holds
        // a letter or starts with a space.
        for (bad in listOf("", "1381234567", "138123456789", "23812345678", "1381234567a", " 13812345678"))
            assertFalse(bad, bad.isPhoneNum())
        assertEquals("138****5678", "13812345678".hidePhoneNum())
        assertEquals("1381234567", "1381234567".hidePhoneNum())
    }
}
