/*
 * Callback that closes the tutorial by clearing its shared visibility flag.
 */
package com.aldalin.gameraMobile.ui.screens

import androidx.compose.runtime.MutableState

class HideTutorial(
    private val showTutorial: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showTutorial.value = false
    }

}
