/*
 * Renders the inside of the activation button from a shared activation state. While verification
 * runs it shows a small spinner, and otherwise it shows the localized label. Content extends
 * RowScope, so it belongs in a Row-based slot such as a button's content.
 */
package com.aldalin.gameraMobile.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.aldalin.gameraMobile.R
import com.aldalin.gameraMobile.viewmodels.ActivationState

internal class ActivationButtonContent(
    private val activationState: State<ActivationState>,
) {
    @Composable
    fun RowScope.Content() {
        // Reading the State value here makes this composable recompose whenever the activation
        // state changes.
        if (activationState.value == ActivationState.Verifying) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp,
            )
        } else {
            Text(text = stringResource(R.string.activate))
        }
    }
}
