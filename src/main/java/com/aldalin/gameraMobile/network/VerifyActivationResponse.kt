/*
 * Holds the server's single verdict on whether an activation is valid.
 */
package com.aldalin.gameraMobile.network

import kotlinx.serialization.Serializable

@Serializable
data class VerifyActivationResponse(
    val isValid: Boolean
)
