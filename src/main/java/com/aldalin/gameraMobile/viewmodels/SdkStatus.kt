/*
 * Lists three SDK states: not ready, ready and error.
 */
package com.aldalin.gameraMobile.viewmodels

enum class SdkStatus {
    NOT_READY,
    READY,
    ERROR
}
