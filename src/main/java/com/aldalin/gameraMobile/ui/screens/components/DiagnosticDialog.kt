/*
 * Shows a modal dialog with a diagnostic report. A spinner appears until a background load hands
 * back the text, which is then shown scrollable and selectable. The confirm button passes the
 * current text to a copy helper, while the dismiss button and outside taps both call onDismiss.
 */
package com.aldalin.gameraMobile.ui.screens.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.aldalin.gameraMobile.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The caller owns visibility. This composable only reports dismissal through onDismiss and keeps
 * its loaded text across recompositions.
 */
@Composable
fun DiagnosticDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Starts empty, so pressing copy before loading finishes passes an empty string to the copy
    // helper.
    var diagnosticInfo by remember { mutableStateOf("") }
    // Only the load callback sets this to false; if onResult is never invoked, the spinner stays
    // indefinitely.
    var isLoading by remember { mutableStateOf(true) }

    // Resolved during composition because stringResource is composable and cannot be called inside
    // the onClick lambda.
    val diagnosticCopiedText = stringResource(R.string.diagnostic_copied)

    // Gather the diagnostic report off the main thread once the dialog is shown
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect runs once each time the dialog enters composition and is
        // cancelled when it leaves.
        withContext(Dispatchers.IO) {
            // The callback writes both state values, and the resulting recomposition swaps the
            // spinner for the report.
            loadDiagnosticInfo(
                context = context,
                onResult = { info ->
                    diagnosticInfo = info
                    isLoading = false
                }
            )
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                copyDiagnosticInfo(
                    context = context,
                    diagnosticInfo = diagnosticInfo,
                    copiedMessage = diagnosticCopiedText
                )
            }) {
                Text("复制信息")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("关闭")
            }
        },
        title = {
            Text(
                text = "诊断信息",
                style = MaterialTheme.typography.titleLarge
            )
        },
        text = {
            if (isLoading) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            } else {
                // verticalScroll keeps a long report inside the dialog's bounded height instead of
                // overflowing.
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Lets the user select parts of the report by hand, alongside the whole-text
                    // copy button.
                    SelectionContainer {
                        Text(
                            text = diagnosticInfo,
                            style = MaterialTheme.typography.bodyMedium,
                            softWrap = true
                        )
                    }
                }
            }
        }
    )
}
