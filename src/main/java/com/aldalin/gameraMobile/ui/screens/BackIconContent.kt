/*
 * Draws a fixed 24 dp back-arrow icon from a drawable resource, tinted with the caller's color and
 * labelled "Back" for accessibility services.
 */
package com.aldalin.gameraMobile.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.aldalin.gameraMobile.R

@Composable
internal fun BackIconContent(
    iconColor: Color
) {
    // The size is set here, so callers cannot change it through a modifier.
    Icon(
        painter = painterResource(id = R.drawable.ic_arrow_back),
        contentDescription = "Back",
        modifier = Modifier.size(24.dp),
        tint = iconColor
    )
}
