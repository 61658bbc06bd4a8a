/*
 * Wraps code activation as a no-argument callback, so it can serve directly as a click handler.
 */
package com.aldalin.gameraMobile.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.aldalin.gameraMobile.viewmodels.ActivationViewModel

class ActivateWithCode(
    private val activationViewModel: ActivationViewModel,
    private val context: Context,
    private val activationCode: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Reads the state only when invoked, so the most recently entered code is sent.
        activationViewModel.activateWithCode(context, activationCode.value)
    }

}
