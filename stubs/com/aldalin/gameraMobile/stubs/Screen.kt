/*
 * Host helper for runs under Robolectric (not part of the app): the windows on screen, a
 * screenshot of them, and the text they show.
 */
package com.aldalin.gameraMobile.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

object Screen {
    /** Runs the main looper and lets background work land, for about the given time. */
    fun settle(millis: Long = 2000, until: () -> Boolean = { false }) {
        var waited = 0L
        while (waited < millis && !until()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(30)
            waited += 50
        }
    }

    /** The root view of every window, bottom first. */
    @Suppress("UNCHECKED_CAST")
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        return views.filter { it.isAttachedToWindow && it.width > 0 }
    }

    /** Draws every window, dialogs dimmed over the activity as on a phone, into a PNG. */
    fun capture(file: File) {
        val windows = windows()
        val base = windows.first()
        val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val location = IntArray(2)
        windows.forEachIndexed { index, view ->
            val params = view.layoutParams as? WindowManager.LayoutParams
            if (index > 0 && params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            view.getLocationOnScreen(location)
            val left = if (index > 0 && location[0] == 0) (base.width - view.width) / 2 else location[0]
            val top = if (index > 0 && location[1] == 0) (base.height - view.height) / 2 else location[1]
            canvas.save()
            canvas.translate(left.toFloat(), top.toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The text shown in every window: Compose text and plain TextViews. */
    fun texts(): List<String> = windows().flatMap { collect(it) }

    private fun collect(view: View): List<String> =
        (if (view is ViewRootForTest) semanticsText(view.semanticsOwner.unmergedRootSemanticsNode) else emptyList()) +
            (if (view is TextView) listOf(view.text.toString()) else emptyList()) +
            (if (view is ViewGroup) (0 until view.childCount).flatMap { collect(view.getChildAt(it)) } else emptyList())

    private fun semanticsText(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)) +
            node.children.flatMap { semanticsText(it) }
}
