/*
 * Shows a privacy-policy dialog. It picks a Chinese or English Markdown asset by the device's
 * default locale, reads it once, and renders it through Markwon into a scrollable TextView. The
 * user's choice goes to the caller's accept or decline callback, and tapping outside does nothing.
 */
package com.aldalin.gameraMobile.ui.screens

import android.widget.TextView
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import io.noties.markwon.Markwon
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale

@Composable
fun PrivacyDialog(
    onAccept: () -> Unit,
    onDecline: () -> Unit
) {
    val context = LocalContext.current
    val markwon = remember { Markwon.create(context) }
    
    // Remembered with no keys, so the asset is read once per composition and a later locale change
    // does not reload it.
    val privacyContent = remember {
        val locale = Locale.getDefault()
        // Only the language code is compared, so every Chinese region gets the Chinese file and
        // any other language gets English.
        val fileName = if (locale.language == Locale.CHINESE.language) {
            "privacy_policy_zh.md"
        } else {
            "privacy_policy_en.md"
        }
        
        try {
            context.assets.open(fileName).use { inputStream ->
                BufferedReader(InputStreamReader(inputStream)).useLines { lines -> lines.joinToString("\n") }
            }
        } catch (e: Exception) {
            // On any read failure the trace is printed and a fixed English message is shown
            // instead.
            e.printStackTrace()
            "Failed to load privacy policy"
        }
    }
    
    AlertDialog(
        onDismissRequest = { /* Prevent closing by clicking outside */ },
        title = { Text("Privacy Policy / 隐私政策") },
        text = {
            // Render the Markdown through a Markwon-backed TextView.
            AndroidView(
                factory = { ctx ->
                    TextView(ctx).apply {
                        // The factory runs once when the view is created, and no update block
                        // re-applies the text.
                        markwon.setMarkdown(this, privacyContent)
                    }
                },
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(vertical = 8.dp)
            )
        },
        confirmButton = {
            TextButton(onClick = onAccept) {
                Text("Agree & Continue / 同意并继续")
            }
        },
        dismissButton = {
            TextButton(onClick = onDecline) {
                Text("Exit / 退出应用")
            }
        }
    )
}
