/*
 * Builds the app's Material 3 theme. A fixed light scheme is recolored from the config's primary,
 * secondary and accent color strings, and the composable then picks a scheme by theme name. It
 * chooses a font family from the config and wraps the content in MaterialTheme with custom
 * typography.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.dalrelia.biblioteca.domain.AppConfig

val InstitutionalBlue = Color(0xFF093795)
val LavpNavy = Color(0xFF002879)
val LavpSky = Color(0xFF2898EE)
val LavpCyan = Color(0xFF32C3DE)

private val Light = lightColorScheme(
    primary = InstitutionalBlue,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE5EDF6),
    onPrimaryContainer = InstitutionalBlue,
    secondary = Color(0xFF687A87),
    secondaryContainer = Color(0xFFE5EDF6),
    onSecondaryContainer = InstitutionalBlue,
    background = Color(0xFFF2F6FC),
    surface = Color.White,
    onSurface = Color(0xFF202D3A),
    surfaceVariant = Color(0xFFE8F0FB),
    onSurfaceVariant = Color(0xFF596775),
    outline = Color(0xFF7F8A96),
)

/**
 * Secondary and outline are not set here, so they keep darkColorScheme's defaults.
 */
private val Dark = darkColorScheme(
    primary = Color(0xFFAAC9F3),
    onPrimary = Color(0xFF102D4E),
    primaryContainer = Color(0xFF23436C),
    onPrimaryContainer = Color(0xFFDBEAFE),
    secondaryContainer = Color(0xFF243443),
    onSecondaryContainer = Color(0xFFDBEAFE),
    background = Color(0xFF101923),
    surface = Color(0xFF182532),
    surfaceVariant = Color(0xFF243443),
)

@Composable
fun LavpTheme(themeName: String = "Claro", config: AppConfig = AppConfig(), content: @Composable () -> Unit) {
    // A color string that parseColor rejects, such as a malformed hex value, falls back to the
    // built-in color beside it.
    val configuredPrimary = parseThemeColor(config.primaryColor, InstitutionalBlue)
    val configuredSecondary = parseThemeColor(config.secondaryColor, LavpNavy)
    val configuredAccent = parseThemeColor(config.accentColor, LavpCyan)
    // Both containers use the configured color at alpha 0.12, so each stays the same hue as its
    // role color but much lighter.
    var scheme = Light.copy(
        primary = configuredPrimary,
        primaryContainer = configuredPrimary.copy(alpha = .12f),
        onPrimaryContainer = configuredPrimary,
        secondary = configuredSecondary,
        secondaryContainer = configuredSecondary.copy(alpha = .12f),
        onSecondaryContainer = configuredSecondary,
        tertiary = configuredAccent,
        onTertiary = Color(0xFF203141)
    )
    // Oscuro replaces the whole scheme with Dark, so only the configured accent carries over.
    // Sepia keeps the configured light colors and changes only background and surface. Any other
    // name, including Claro, stays light.
    if (themeName == "Oscuro") scheme = Dark.copy(tertiary = configuredAccent, onTertiary = Color(0xFF203141))
    else if (themeName == "Sepia") scheme = scheme.copy(background = Color(0xFFF4ECDD), surface = Color(0xFFFFF8E9))
    // Any name other than Sans or Monospace, the default included, falls through to Serif.
    val fontFamily = when (config.fontFamily) {
        "Sans" -> FontFamily.SansSerif
        "Monospace" -> FontFamily.Monospace
        else -> FontFamily.Serif
    }
    // Only the three heading styles get the chosen font family; the body styles set no family of
    // their own.
    MaterialTheme(
        scheme,
        typography = Typography(
            headlineLarge = TextStyle(fontSize = 32.sp, fontWeight = FontWeight.Bold, fontFamily = fontFamily, letterSpacing = (-.7).sp, lineHeight = 39.sp),
            headlineMedium = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.SemiBold, fontFamily = fontFamily, lineHeight = 32.sp),
            titleLarge = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.SemiBold, fontFamily = fontFamily, lineHeight = 28.sp),
            bodyLarge = TextStyle(fontSize = 16.sp, lineHeight = 25.sp),
            bodyMedium = TextStyle(fontSize = 14.sp, lineHeight = 21.sp),
        ),
        content = content
    )
}

/**
 * runCatching turns parseColor's exception for an unknown format into the given fallback.
 */
private fun parseThemeColor(value: String, fallback: Color): Color =
    runCatching { Color(android.graphics.Color.parseColor(value)) }.getOrDefault(fallback)
