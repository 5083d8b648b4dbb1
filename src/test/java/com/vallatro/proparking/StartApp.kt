package com.vallatro.proparking

import android.graphics.Bitmap
import android.graphics.Canvas
import com.vallatro.proparking.ui.SplashActivity
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): starts the server stand-in, launches the app as Android does (App, then the
 * launcher SplashActivity), runs the splash delay and prints the screen it reaches, with a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        println("server stand-in at " + Backend.server.baseUrl())
        val splash = start(SplashActivity::class.java).get()
        settle(2100)
        val screen = next(splash)
        settle(1000)
        println("screen: " + screen.javaClass.simpleName)
        screen.texts().forEach { println("  " + it) }
        val decor = screen.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + png.absolutePath)
    }
}
