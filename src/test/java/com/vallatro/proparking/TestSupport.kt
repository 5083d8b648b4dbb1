package com.vallatro.proparking

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vallatro.proparking.model.UserRepository
import com.vallatro.proparking.server.ParkingServer
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The server stand-in, started once per test JVM; the app reaches it through the base-URL setting. */
object Backend {
    val server: ParkingServer by lazy {
        ParkingServer("1.0.0", "1.0.0").start(0).also { System.setProperty("proparking.baseUrl", it.baseUrl()) }
    }
}

/** Base of the app's tests: the server stand-in is up (and answering) before any repository builds its API client. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server get() = Backend.server

    @Before
    fun backend() {
        Backend.server.setDown(false)
    }
}

/** Runs the main looper while requests run on other threads, until [done] holds. */
fun waitUntil(timeoutMs: Long = 8000, done: () -> Boolean) {
    val end = System.nanoTime() + timeoutMs * 1_000_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.nanoTime() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** Lets posted work and short animations run. */
fun settle(ms: Long = 400) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

/** Logs [phone] in through the app's own repository, against the server stand-in. */
fun login(phone: String = "13812345678") = runBlocking {
    val server = Backend.server
    val tsid = UserRepository.instance.getCheckCode(phone).tsid!!
    UserRepository.instance.login(phone, tsid, server.smsCode(phone))
}

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
    Robolectric.buildActivity(cls, intent).setup()

/** The activity that [from] started last, built and shown as Android would. */
@Suppress("UNCHECKED_CAST")
fun next(from: Activity): Activity {
    val intent = shadowOf(from).nextStartedActivity
    return start(Class.forName(intent.component!!.className) as Class<Activity>, intent).get()
}

fun Activity.click(id: Int) = window.decorView.findViewById<View>(id).performClick()

/** The row at adapter position [pos], scrolled into view. */
fun RecyclerView.row(pos: Int): View {
    scrollToPosition(pos)
    settle(0)
    return findViewHolderForAdapterPosition(pos)!!.itemView
}

fun View.texts(): List<String> = when {
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString()).filter { it.isNotBlank() }
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

fun Activity.texts() = window.decorView.texts()
