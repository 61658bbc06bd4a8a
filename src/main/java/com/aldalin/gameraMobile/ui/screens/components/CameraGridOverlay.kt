/*
 * Draws a half-transparent white grid that splits its area into three equal columns and three
 * equal rows.
 */
package com.aldalin.gameraMobile.ui.screens.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

@Composable
fun CameraGridOverlay(
    modifier: Modifier = Modifier
) {
    BoxWithConstraints(modifier = modifier) {
        // Rule of thirds: two lines each way.
        Canvas(modifier = Modifier.fillMaxSize()) {
            val lineColor = Color.White.copy(alpha = 0.5f)
            for (i in 1..2) {
                // Each line sits i thirds of the way across. On a 900 by 1500 canvas, the vertical
                // lines fall at x 300 and 600 and the horizontal lines at y 500 and 1000.
                val x = size.width * i / 3
                val y = size.height * i / 3
                drawLine(lineColor, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1.5f)
                drawLine(lineColor, Offset(0f, y), Offset(size.width, y), strokeWidth = 1.5f)
            }
        }
    }
}
