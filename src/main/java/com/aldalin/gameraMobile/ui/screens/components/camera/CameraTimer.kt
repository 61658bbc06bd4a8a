/*
 * Names three timer settings: off, three seconds and ten seconds.
 */
package com.aldalin.gameraMobile.ui.screens.components.camera

enum class CameraTimer {
    OFF, SEC3, SEC10
}
