package com.aldalin.gameraMobile

import android.app.Application
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.aldalin.gameraMobile.stubs.Screen
import com.aldalin.gameraMobile.stubs.StandIns
import com.aldalin.gameraMobile.utils.PrivacyManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

fun app(): Application = ApplicationProvider.getApplicationContext()

/** What the host does before the app starts: the stand-ins, and optionally the user's agreement. */
fun prepare(agreed: Boolean = true, withGarminConnect: Boolean = true) {
    StandIns.install(app(), withGarminConnect)
    PrivacyManager.init(app())
    runBlocking { PrivacyManager.setPrivacyAgreed(agreed) }
}

fun launchMain(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

/** Runs the app until a node with this text shows, failing after a few seconds. */
fun ComposeTestRule.awaitText(text: String, substring: Boolean = false, millis: Long = 5000) {
    Screen.settle(millis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    assertTrue("'$text' not shown; on screen: ${Screen.texts()}", onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty())
}

fun settleUntil(millis: Long = 5000, condition: () -> Boolean) {
    Screen.settle(millis, condition)
    assertTrue("condition not met within $millis ms", condition())
}
