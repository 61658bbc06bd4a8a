/*
 * Renders a translucent pill holding a row of preset camera zoom buttons. It always offers 1×, and
 * offers 0.5×, 2× and 5× when the given minZoom/maxZoom range reaches them. ZoomSelector builds
 * the preset list and draws one ZoomOption per preset. The preset nearest to currentZoom is
 * highlighted. A tap reports the preset's value through onZoomSelect, and the highlight moves only
 * once the caller passes the new zoom back as currentZoom.
 */
package com.aldalin.gameraMobile.ui.screens.components.camera

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs

@Composable
fun ZoomSelector(
    currentZoom: Float,
    minZoom: Float,
    maxZoom: Float,
    onZoomSelect: (Float) -> Unit,
    modifier: Modifier = Modifier
) {
    // Generate available zoom levels based on camera capabilities
    val zoomOptions = remember(minZoom, maxZoom) {
        // Keyed on minZoom and maxZoom, so the list is rebuilt only when the camera's range
        // changes, not on every zoom change.
        buildList {
            // Add common zoom levels if they're supported
            if (minZoom <= 0.5f) add(ZoomLevel(0.5f, "0.5×"))
            // Added without checking the range, so the list is never empty and 1× shows even if it
            // falls outside minZoom..maxZoom.
            add(ZoomLevel(1.0f, "1×"))
            if (maxZoom >= 2.0f) add(ZoomLevel(2.0f, "2×"))
            if (maxZoom >= 5.0f) add(ZoomLevel(5.0f, "5×"))
        }
    }
    
    val animatedZoom by animateFloatAsState(
        targetValue = currentZoom,
        animationSpec = tween(300, easing = FastOutSlowInEasing)
    )

    Box(
        modifier = modifier
            .padding(bottom = 16.dp)
            .background(
                Color.Black.copy(alpha = 0.4f),
                RoundedCornerShape(20.dp)
            )
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Highlighting snaps to the closest preset. For example, currentZoom 1.4 with presets
            // 0.5, 1 and 2 gives distances 0.9, 0.4 and 0.6, so 1× is marked.
            zoomOptions.forEach { zoomLevel ->
                ZoomOption(
                    zoomLevel = zoomLevel,
                    isSelected = currentZoom.roundToNearestZoomLevel(zoomOptions) == zoomLevel.value,
                    animatedZoom = animatedZoom,
                    onZoomSelect = onZoomSelect
                )
            }
        }
    }
}

@Composable
private fun ZoomOption(
    zoomLevel: ZoomLevel,
    isSelected: Boolean,
    animatedZoom: Float,
    onZoomSelect: (Float) -> Unit
) {
    // The clip comes before clickable so the ripple stays circular, and the padding after
    // clickable keeps the padded area inside the touch target.
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .clickable { onZoomSelect(zoomLevel.value) }
            .padding(6.dp),
        contentAlignment = Alignment.Center
    ) {
        // Circle indicator for selected option
        if (isSelected) {
            // The 32dp canvas minus 3dp padding on each side leaves 26dp, so the ring's radius is
            // 13dp around the label.
            Canvas(modifier = Modifier
                .size(32.dp)
                .padding(3.dp)
            ) {
                drawCircle(
                    color = Color.White,
                    radius = size.minDimension / 2,
                    style = Stroke(width = 1.5.dp.toPx())
                )
            }
        }

        // Text label
        Text(
            text = zoomLevel.label,
            modifier = Modifier.padding(6.dp),
            color = if (isSelected) Color.White else Color.Gray,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * On a tie, minByOrNull keeps the first minimum, so currentZoom 1.5 between 1× and 2× resolves to
 * 1×.
 */
private fun Float.roundToNearestZoomLevel(zoomOptions: List<ZoomLevel>): Float {
    // Returns 1× for an empty list.
    if (zoomOptions.isEmpty()) return 1.0f
    return zoomOptions.minByOrNull { abs(it.value - this) }?.value ?: 1.0f
}
