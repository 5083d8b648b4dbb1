/*
 * Holds small console experiments run from main, which calls only foo. foo and foo2 contrast
 * continue with return inside a for loop. asyncCalcMd5 starts a suspend block directly with a
 * hand-written Continuation whose context carries a FilePath element, and resumeWith prints the
 * block's Result when it finishes.
 */
package com.vallatro.proparking.test

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.startCoroutine

object CoroutineTest {
    @JvmStatic
    fun main(args: Array<String>) {
        foo();
    }

    fun foo() {
        for (item in listOf(1, 2, 3, 4, 5)) {
            // continue skips only the value 3, so the loop prints 1245 and then the closing line
            // runs.
            if (item == 3) continue;
            print(item);
        }
        println("这个打印可以执行到。");
    }

    fun foo2() {
        for (item in listOf(1, 2, 3, 4, 5)) {
            // return exits foo2 itself at 3, so only 12 prints and the closing line never runs.
            if (item == 3) return;
            print(item);
        }
        println("这个打印根本到不了。");
    }

    class FilePath(val path: String) : AbstractCoroutineContextElement(FilePath) {
        companion object Key : CoroutineContext.Key<FilePath>
    }

    fun asyncCalcMd5(path: String, block: suspend () -> Unit) {
        block.startCoroutine(object : Continuation<Unit> {
            // Each read builds a new FilePath, which the block can look up with
            // coroutineContext[FilePath].
            override val context: CoroutineContext
                get() = FilePath(path);

            override fun resumeWith(result: Result<Unit>) {
                println("resumeWith:${result}");
            }
        })
    }

    fun calcMd5(path: String): String {
        println("calc md5 for ${path}.");
        // Blocks the calling thread for one second; the returned value is the current time in
        // milliseconds, not a digest.
        Thread.sleep(1000);
        return System.currentTimeMillis().toString();
    }
}
