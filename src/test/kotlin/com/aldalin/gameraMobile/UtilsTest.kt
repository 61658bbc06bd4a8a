package com.aldalin.gameraMobile

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.aldalin.gameraMobile.utils.ImageProcessor
import com.aldalin.gameraMobile.utils.InstallationUtils
import com.aldalin.gameraMobile.utils.Location
import com.aldalin.gameraMobile.utils.MainExecutor
import com.aldalin.gameraMobile.utils.PhotoInfo
import com.aldalin.gameraMobile.utils.PrivacyManager
import com.aldalin.gameraMobile.utils.SharedPrefsManager
import com.aldalin.gameraMobile.utils.ThreadExecutor
import com.aldalin.gameraMobile.viewmodels.AESCrypt
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UtilsTest {
    @Test fun infoBarAddsAWhiteTwelfthBelowTheImage() {
        val photo = Bitmap.createBitmap(600, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        val result = ImageProcessor.addInfoBar(app(), photo, PhotoInfo(26, 1.6f, "1/60", 250, Location(30.5928, 114.3052)), false)
        assertEquals(600, result.width)
        assertEquals(480 + 40, result.height)
        assertEquals(Color.BLUE, result.getPixel(300, 200))
        assertEquals(Color.WHITE, result.getPixel(1, 519))
        // Text, the divider and the launcher icon are drawn on the bar.
        val bar = IntArray(600 * 40).also { result.getPixels(it, 0, 600, 0, 480, 600, 40) }
        assertTrue(bar.count { it != Color.WHITE } > 200)
    }

    @Test fun aesRoundTripsAndAWrongKeyFails() {
        val encrypted = AESCrypt.encrypt("device-key", "ABCD-EFGH-IJKL")
        assertNotEquals("ABCD-EFGH-IJKL", encrypted)
        assertEquals("ABCD-EFGH-IJKL", AESCrypt.decrypt("device-key", encrypted))
        assertTrue(runCatching { AESCrypt.decrypt("other-key", encrypted) }.getOrNull() != "ABCD-EFGH-IJKL")
    }

    @Test fun sharedPrefsAreReadBackAcrossInstances() {
        SharedPrefsManager.newInstance(app()).apply { putBoolean("grid", true); putInt("timer", 3) }
        val other = SharedPrefsManager.newInstance(app())
        assertTrue(other.getBoolean("grid", false))
        assertEquals(3, other.getInt("timer", 0))
        assertEquals(7, other.getInt("missing", 7))
    }

    @Test fun executorsRunInOrderOnTheirLooper() {
        val ran = CopyOnWriteArrayList<String>()
        MainExecutor().apply { execute { ran.add("a") }; execute { ran.add("b") } }
        assertTrue(ran.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("a", "b"), ran)

        val thread = HandlerThread("worker").apply { start() }
        val done = CountDownLatch(2)
        ThreadExecutor(Handler(thread.looper)).apply {
            execute { ran.add(Thread.currentThread().name); done.countDown() }
            execute { ran.add("c"); done.countDown() }
        }
        shadowOf(thread.looper).idle()
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(listOf("a", "b", "worker", "c"), ran)
        thread.quit()
    }

    @Test fun deviceIdNeedsTheAgreementAndPersists() {
        prepare(agreed = false)
        runBlocking {
            assertEquals("", InstallationUtils.getDeviceId(app()))
            PrivacyManager.setPrivacyAgreed(true)
            assertEquals("9F8E7D6C5B4A3210", InstallationUtils.getDeviceId(app()))
            PrivacyManager.saveDeviceId("STORED")
            assertEquals("STORED", InstallationUtils.getDeviceId(app()))
            // A fresh start reads the same store.
            PrivacyManager.init(app())
            assertTrue(PrivacyManager.isPrivacyAgreed())
            assertEquals("STORED", PrivacyManager.getDeviceId(app()))
        }
    }

    @Test fun playStoreInstallFollowsTheInstaller() {
        assertFalse(InstallationUtils.isInstalledFromPlayStore(app()))
        @Suppress("DEPRECATION")
        app().packageManager.setInstallerPackageName(app().packageName, "com.android.vending")
        assertTrue(InstallationUtils.isInstalledFromPlayStore(app()))
    }
}
