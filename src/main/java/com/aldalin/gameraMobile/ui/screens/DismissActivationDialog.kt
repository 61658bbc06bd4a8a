/*
 * Dismiss handler that hides the activation dialog by clearing its shared visibility flag.
 */
package com.aldalin.gameraMobile.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissActivationDialog(
    private val showActivationDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showActivationDialog.value = false
    }
}
