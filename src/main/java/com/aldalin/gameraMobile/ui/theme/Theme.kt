package com.aldalin.gameraMobile.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.aldalin.gameraMobile.R

/**
 * The app's Material3 theme, built from the colours in R.color, light or dark with the system.
 */
@Composable
fun GameraMobileTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val primary = colorResource(R.color.colorPrimary)
    val primaryDark = colorResource(R.color.colorPrimaryDark)
    val accent = colorResource(R.color.colorAccent)
    val white = colorResource(R.color.white)
    val black = colorResource(R.color.black)
    val colorScheme = if (darkTheme) {
        darkColorScheme(
            primary = primary, onPrimary = white, primaryContainer = primaryDark, secondary = accent,
            onSecondary = black, background = black, onBackground = white, surface = black, onSurface = white
        )
    } else {
        lightColorScheme(
            primary = primary, onPrimary = white, primaryContainer = primaryDark, secondary = accent,
            onSecondary = black, background = white, onBackground = black, surface = white, onSurface = black
        )
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
