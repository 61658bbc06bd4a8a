/*
 * Click action that copies the loaded device ID to the clipboard as plain text and confirms with a
 * localized toast.
 */
package com.aldalin.gameraMobile.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.State
import com.aldalin.gameraMobile.R
import com.aldalin.gameraMobile.utils.showToastSafely

internal class CopyDeviceIdAction(
    private val deviceId: State<String?>,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val deviceId = deviceId.value
        // While the ID is still null, a tap does nothing: the clipboard is not written and no
        // toast appears.
        if (deviceId != null) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE)
                as ClipboardManager
            val clip = ClipData.newPlainText("Device ID", deviceId)
            clipboard.setPrimaryClip(clip)
            val message = context.getString(R.string.copied_to_clipboard)
            context.showToastSafely(message)
        }
    }
}
