/*
 * Body for the activation check; Gson uses property names as JSON keys.
 */
package com.aldalin.gameraMobile.network

import kotlinx.serialization.Serializable

@Serializable
data class VerifyActivationRequest(
    val deviceId: String,
    val activationCode: String
)
