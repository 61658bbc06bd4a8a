package com.aldalin.gameraMobile

import android.app.Application
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertNotEquals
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
fun ComposeTestRule.awaitText(text: String, substring: Boolean = false, millis: Long = 10000) {
    Screen.settle(millis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    assertTrue("'$text' not shown; on screen: ${Screen.texts()}", onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty())
}

/** The activity's window as drawn now, after compose has caught up. */
fun ComposeTestRule.windowBitmap(): Bitmap {
    waitForIdle()
    val view = Screen.windows().first()
    return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}

/** A hash of what the node with this description shows on screen (the activity's window). */
fun ComposeTestRule.pixelsOf(description: String): Int {
    val bitmap = windowBitmap()
    val bounds = onNodeWithContentDescription(description).fetchSemanticsNode().boundsInWindow
    val width = bounds.width.toInt().coerceAtLeast(1)
    val height = bounds.height.toInt().coerceAtLeast(1)
    val pixels = IntArray(width * height)
    bitmap.getPixels(pixels, 0, width, bounds.left.toInt(), bounds.top.toInt(), width, height)
    return pixels.contentHashCode()
}

/** Clicks the node with this description and checks that what it shows changes. */
fun ComposeTestRule.clickChangesIcon(description: String) {
    val before = pixelsOf(description)
    onNodeWithContentDescription(description).performClick()
    Screen.settle(500)
    assertNotEquals("$description did not change", before, pixelsOf(description))
}

/** A plain activity showing the given content, for the screens that no route opens alone. */
fun showContent(content: @Composable () -> Unit): ComponentActivity =
    Robolectric.buildActivity(ComponentActivity::class.java).setup().get().apply { setContent(content = content) }

/** Saves an image into the media store as the camera does. */
fun saveImage(name: String, dateAdded: Long): Uri {
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        put(MediaStore.MediaColumns.DATE_ADDED, dateAdded)
    }
    val uri = app().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
    app().contentResolver.openOutputStream(uri)!!.use {
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }
    return uri
}

fun settleUntil(millis: Long = 10000, condition: () -> Boolean) {
    Screen.settle(millis, condition)
    assertTrue("condition not met within $millis ms; on screen: ${Screen.texts()}", condition())
}
