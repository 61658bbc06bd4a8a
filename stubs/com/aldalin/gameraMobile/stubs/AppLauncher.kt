/*
 * The start command's launcher (not part of the app; run with
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false): does the host's part
 * under Robolectric and no more. It installs the stand-ins, starts the real MainActivity, lets it
 * settle, saves a screenshot to target/screenshot.png and prints the text on screen.
 */
package com.aldalin.gameraMobile.stubs

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.aldalin.gameraMobile.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun start() {
        StandIns.install(ApplicationProvider.getApplicationContext<Application>())
        Robolectric.buildActivity(MainActivity::class.java).setup()
        Screen.settle(3000)
        val file = File(System.getProperty("screenshot.dir", "target"), "screenshot.png")
        Screen.capture(file)
        println("Screenshot: ${file.absolutePath}")
        println("On screen:")
        Screen.texts().filter { it.isNotBlank() }.forEach { println("  $it") }
    }
}
