package com.evnotix.fleet.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * The app palette: dark surfaces with gold accents. Screens use these directly; the Material
 * scheme below maps the same values so stock components (buttons, indicators) match.
 */
object Vdw {
    val gold = Color(0xFFC9A227)
    val goldLight = Color(0xFFE3C565)
    val goldBright = Color(0xFFF5D77A)
    val gray = Color(0xFF9A9A9A)
    val white = Color(0xFFF2F2F2)
    val surface = Color(0xFF1C1C1E)
    val stroke = Color(0xFF3A3A3C)
    val background = Color(0xFF0F0F10)
}

private val MuninColors = darkColorScheme(
    primary = Vdw.gold,
    onPrimary = Vdw.background,
    secondary = Vdw.goldLight,
    onSecondary = Vdw.background,
    tertiary = Vdw.goldBright,
    background = Vdw.background,
    onBackground = Vdw.white,
    surface = Vdw.surface,
    onSurface = Vdw.white,
    surfaceVariant = Vdw.surface,
    onSurfaceVariant = Vdw.gray,
    outline = Vdw.stroke,
)

/** Dark-only theme; the content is laid on a full-screen background. */
@Composable
fun MuninTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = MuninColors) {
        Surface(
            Modifier.fillMaxSize(),
            color = Vdw.background,
            contentColor = Vdw.white,
            content = content,
        )
    }
}
