/*
 * Closed set of activation states, so a when over them can be exhaustive. Only Error and
 * InvalidCode carry a message, and Trial carries the remaining time in milliseconds.
 */
package com.aldalin.gameraMobile.viewmodels

sealed class ActivationState {
    object Verifying : ActivationState()
    object Loading : ActivationState()
    object Successful : ActivationState()
    data class Error(val message: String) : ActivationState()
    data class InvalidCode(val message: String) : ActivationState()
    data class Trial(val remainingTimeMs: Long) : ActivationState()
    object Expired : ActivationState()
    object Activated : ActivationState()
}
