/*
 * Serializable record tying an activation code to a device and an activation time.
 */
package com.aldalin.gameraMobile.viewmodels

import kotlinx.serialization.Serializable

@Serializable
data class ActivationData(
    val deviceId: String,
    val activatedAt: Long,
    val activationCode: String,
)
