/*
 * Runs CoroutineTest.main with System.out redirected to a UTF-8 buffer and checks the exact text
 * printed, with trailing whitespace trimmed. The finally block restores the real stream even if
 * main throws.
 */
package com.vallatro.proparking.test

import com.vallatro.proparking.AppTest
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.assertEquals
import org.junit.Test

class CoroutineSampleTest : AppTest() {
    @Test
    fun mainPrints1245AndTheLineAfter() {
        val out = ByteArrayOutputStream()
        val old = System.out
        System.setOut(PrintStream(out, true, "UTF-8"))
        try {
            CoroutineTest.main(arrayOf())
        } finally {
            System.setOut(old)
        }
        assertEquals("1245这个打印可以执行到。", out.toString("UTF-8").trimEnd())
    }
}
