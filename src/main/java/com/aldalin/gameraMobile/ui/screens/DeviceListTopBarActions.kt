/*
 * Supplies the action icons for the device list top bar and draws them inside a caller's row. Each
 * dialog button only sets its shared MutableState flag to true, so the dialogs are shown by
 * whatever code observes those flags, and nothing here sets a flag back to false. The refresh
 * button instead calls the view model's loadDevices and is gated on SDK readiness. The activation
 * button appears only while shouldShowActivation is true.
 */
package com.aldalin.gameraMobile.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Policy
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import com.aldalin.gameraMobile.R
import com.aldalin.gameraMobile.viewmodels.ActivationState
import com.aldalin.gameraMobile.viewmodels.DeviceListViewModel

/**
 * Top bar actions for the device list screen.
 */
class DeviceListTopBarActions(
    private val showActivationDialog: MutableState<Boolean>,
    private val showDiagnosticDialog: MutableState<Boolean>,
    private val showTutorial: MutableState<Boolean>,
    private val showPrivacyDialog: MutableState<Boolean>,
    private val shouldShowActivation: State<Boolean>,
    private val activationState: State<ActivationState>,
    private val viewModel: DeviceListViewModel,
    private val isSdkReady: State<Boolean>
) {
    /**
     * Declared as a RowScope extension operator so a caller inside a row scope can invoke the
     * instance directly, and reading the State values here makes the buttons recompose when those
     * values change.
     */
    @Composable
    operator fun RowScope.invoke() {
        // Activation button
        if (shouldShowActivation.value) {
            // The button only raises the flag, and the dialog is rendered by whoever observes
            // showActivationDialog.
            IconButton(
                onClick = { showActivationDialog.value = true }
            ) {
                Icon(
                    imageVector = Icons.Default.Lock,
                    contentDescription = stringResource(R.string.activation_status),
                    tint = when (activationState.value) {
                        // Expired is the only activation state tinted with the error colour, and
                        // every other state uses primary.
                        ActivationState.Expired -> MaterialTheme.colorScheme.error
                        else -> MaterialTheme.colorScheme.primary
                    }
                )
            }
        }
        // Diagnostic info button
        IconButton(
            onClick = { showDiagnosticDialog.value = true }
        ) {
            // This description is a literal string, while the other buttons take theirs from
            // string resources.
            Icon(
                imageVector = Icons.Default.Info,
                contentDescription = "SDK Diagnostic Info",
                tint = MaterialTheme.colorScheme.primary
            )
        }
        // Tutorial button
        IconButton(
            onClick = { showTutorial.value = true }
        ) {
            Icon(
                imageVector = Icons.Default.Help,
                contentDescription = stringResource(R.string.tutorial),
                tint = MaterialTheme.colorScheme.primary
            )
        }
        // Privacy button
        IconButton(
            onClick = { showPrivacyDialog.value = true }
        ) {
            Icon(
                imageVector = Icons.Default.Policy,
                contentDescription = stringResource(R.string.privacy),
                tint = MaterialTheme.colorScheme.primary
            )
        }
        // Load devices / Refresh button
        IconButton(
            onClick = { viewModel.loadDevices() },
            enabled = isSdkReady.value
        ) {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = stringResource(R.string.load_devices),
                tint = if (isSdkReady.value) {
                    MaterialTheme.colorScheme.primary
                } else {
                    // The explicit tint overrides the content colour that the disabled button
                    // would supply, so the dimmed 0.38 alpha look is applied by hand to match the
                    // disabled state.
                    MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                }
            )
        }
    }
}
