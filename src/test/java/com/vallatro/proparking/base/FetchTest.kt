/*
 * Checks how the fetch builder routes each outcome of a request to its handlers, and how tryCatch
 * treats cancellation compared with other exceptions. Each fetch runs on the main looper, so
 * settle(0) drains it before the log is read.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // tryCatch is internal to the app module

package com.vallatro.proparking.base

import androidx.lifecycle.ViewModel
import com.vallatro.proparking.AppTest
import com.vallatro.proparking.model.UserRepository
import com.vallatro.proparking.model.bean.XWC
import com.vallatro.proparking.settle
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test

class FetchTest : AppTest() {

    /**
     * Runs one fetch on a throwaway ViewModel and returns the handlers that fired, in order, each
     * tagged with its argument.
     */
    private fun fetchOf(answer: suspend () -> XWC?): List<String> {
        val log = mutableListOf<String>()
        object : ViewModel() {}.fetch<XWC?> {
            request { answer() }
            success { log += "success ${it?.result}" }
            error { log += "error ${it?.result}" }
            exception { log += "exception ${it.message}" }
            end { log += "end" }
        }
        settle(0)
        return log
    }

    @Test
    fun fetchSortsAnswersByResult() {
        // Result 0 goes to success, 3 goes to error, null reaches no handler, and a thrown
        // exception goes to exception; end fires last in every case.
        assertEquals(listOf("success 0", "end"), fetchOf { XWC().apply { result = 0 } })
        assertEquals(listOf("error 3", "end"), fetchOf { XWC().apply { result = 3 } })
        assertEquals(listOf("end"), fetchOf { null })
        assertEquals(listOf("exception down", "end"), fetchOf { throw IOException("down") })
        // A unique token proves the clear below, because it cannot already equal the empty string.
        UserRepository.instance.token = "expired-" + System.nanoTime()
        // Result 1 reaches no handler but end, and logs the user out by clearing the token.
        assertEquals(listOf("end"), fetchOf { XWC().apply { result = 1 } })
        assertEquals("", UserRepository.instance.token)
    }

    @Test
    fun tryCatchPassesCancellationOn() = runBlocking {
        val vm = BaseViewModel()
        val log = mutableListOf<String>()
        val stop = CancellationException("stop")
        try {
            // Without the fourth argument a CancellationException is rethrown as the same object.
            // The catch block is skipped and mException stays null, while finally still runs.
            vm.tryCatch({ throw stop }, { log += "catch" }, { log += "finally" })
            fail()
        } catch (e: CancellationException) {
            assertSame(stop, e)
        }
        assertEquals(listOf("finally"), log)
        assertNull(vm.mException.value)

        // With true, cancellation is handed to the catch block and not rethrown.
        vm.tryCatch({ throw stop }, { log += "catch ${it.message}" }, {}, true)
        val bad = IllegalStateException("bad")
        // Any other exception goes to catch, then finally, and is posted to mException.
        vm.tryCatch({ throw bad }, { log += "catch ${it.message}" }, { log += "finally" })
        assertEquals(listOf("finally", "catch stop", "catch bad", "finally"), log)
        assertSame(bad, vm.mException.value)
    }
}
