/*
 * Checks MainActivity at startup: the privacy policy on first start with its Agree and Exit
 * buttons, and that an uncaught exception still reaches the handler installed before launch.
 * prepare sets agreement through PrivacyManager, and the agree test reads it back from there.
 */
package com.aldalin.gameraMobile

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.aldalin.gameraMobile.stubs.Screen
import com.aldalin.gameraMobile.utils.PrivacyManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun firstStartShowsPolicyAndAgreeOpensDeviceList() {
        // With agreed false, the policy shows before the device list.
        prepare(agreed = false)
        launchMain()
        compose.awaitText("Agree & Continue / 同意并继续")
        // The policy text must mention both the device ID and activation.
        assertTrue(Screen.texts().any { it.contains("Device ID") && it.contains("activation") })
        compose.onNodeWithText("Agree & Continue / 同意并继续").performClick()
        compose.awaitText("Fenix 7")
        // Agreeing must be stored, not only dismiss the dialog.
        assertTrue(runBlocking { PrivacyManager.isPrivacyAgreed() })
    }

    @Test fun anUncaughtExceptionReachesThePlatformHandler() {
        val caught = mutableListOf<Throwable>()
        val platform = Thread.getDefaultUncaughtExceptionHandler()
        // Set before launch, this handler takes the place of the platform's, so any handler the
        // app installs must pass the exception on to it.
        Thread.setDefaultUncaughtExceptionHandler { _, throwable -> caught.add(throwable) }
        try {
            prepare()
            launchMain()
            val error = RuntimeException("uncaught")
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), error)
            assertEquals(listOf(error), caught)
        } finally {
            // Puts back the previous default handler so later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(platform)
        }
    }

    @Test fun exitFinishesTheActivity() {
        prepare(agreed = false)
        val controller = launchMain()
        compose.awaitText("Exit / 退出应用")
        compose.onNodeWithText("Exit / 退出应用").performClick()
        // isFinishing being true after Exit shows that the activity was finished.
        assertTrue(controller.get().isFinishing)
    }
}
