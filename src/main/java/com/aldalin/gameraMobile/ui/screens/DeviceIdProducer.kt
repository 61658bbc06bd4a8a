/*
 * Producer block for produceState that fills the state with the device ID from InstallationUtils.
 */
package com.aldalin.gameraMobile.ui.screens

import android.content.Context
import androidx.compose.runtime.ProduceStateScope
import com.aldalin.gameraMobile.utils.InstallationUtils

internal class DeviceIdProducer(
    private val context: Context,
) : suspend (ProduceStateScope<String?>) -> Unit {
    override suspend fun invoke(scope: ProduceStateScope<String?>) {
        // The state keeps its initial value until this lookup returns.
        scope.value = InstallationUtils.getDeviceId(context)
    }
}
