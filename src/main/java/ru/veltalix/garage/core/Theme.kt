/*
 * Defines the app palette, a light and a dark Material 3 colour scheme, and a shared typography.
 * GarageTheme picks one scheme from its darkTheme flag and applies it with the typography to the
 * content. The status colour helpers at the end read the system dark setting directly, not that
 * flag, so overriding darkTheme leaves status colours following the system.
 */
package ru.veltalix.garage.core

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// ── Основной бренд-цвет приложения. ──
val Oil = Color(0xFFA8681B)
/**
 * Serves as primary in the dark scheme, where Oil is replaced.
 */
val OilBright = Color(0xFFE5A33F)

// ── Surfaces / ink. ──
val Concrete = Color(0xFFF3F1ED)
/**
 * Paper is the light surface, Line the light outline, Ink the light text on background and
 * surface, and Muted the light onSurfaceVariant.
 */
val Paper = Color(0xFFFCFBF9)
val Line = Color(0xFFE2DED6)
val Ink = Color(0xFF1B1F23)
val Muted = Color(0xFF5E6670)

/**
 * Graphite is used only as the dark surfaceContainerLow; Steel is both secondary and tertiary in
 * the light scheme.
 */
val Graphite = Color(0xFF14181C)
val Steel = Color(0xFF46606E)

// статусы (светлая тема)
val Ok = Color(0xFF2F6B4F)
/**
 * Crit also serves as the light scheme's error colour, so error UI and critical status share one
 * hue.
 */
val Warn = Color(0xFFB4682A)
val Crit = Color(0xFFA6382F)

// статусы (тёмная тема)
val OkDark = Color(0xFF69C79B)
/**
 * CritDark likewise serves as the dark scheme's error colour.
 */
val WarnDark = Color(0xFFE59A56)
val CritDark = Color(0xFFE07A6F)

/**
 * Roles not named here keep the defaults from lightColorScheme.
 */
private val Light = lightColorScheme(
    primary = Oil,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFF6E6CB),
    onPrimaryContainer = Color(0xFF3A2405),

    secondary = Steel,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFDCE5E9),
    onSecondaryContainer = Color(0xFF16262E),

    tertiary = Steel,

    background = Concrete,
    onBackground = Ink,

    surface = Paper,
    onSurface = Ink,
    surfaceVariant = Color(0xFFEBE8E1),
    onSurfaceVariant = Muted,

    surfaceContainerLow = Color(0xFFF8F6F2),
    surfaceContainer = Color(0xFFEEEBE5),
    surfaceContainerHigh = Color(0xFFE8E5DE),

    outline = Line,
    outlineVariant = Color(0xFFEDEAE4),

    error = Crit,
    onError = Color.White,
    errorContainer = Color(0xFFF7DEDA),
    onErrorContainer = Color(0xFF41100C),
)

/**
 * Container pairs mirror the light scheme: 0xFFF6E6CB is primaryContainer in light and
 * onPrimaryContainer here.
 */
private val Dark = darkColorScheme(
    primary = OilBright,
    onPrimary = Color(0xFF241703),
    primaryContainer = Color(0xFF402A08),
    onPrimaryContainer = Color(0xFFF6E6CB),

    secondary = Color(0xFF8FB0BF),
    onSecondary = Color(0xFF10222A),
    secondaryContainer = Color(0xFF23383F),
    onSecondaryContainer = Color(0xFFDCE5E9),

    tertiary = Color(0xFF8FB0BF),

    background = Color(0xFF101316),
    onBackground = Color(0xFFE9E6E1),

    surface = Color(0xFF171B1F),
    onSurface = Color(0xFFE9E6E1),
    surfaceVariant = Color(0xFF202629),
    onSurfaceVariant = Color(0xFF9DA5AC),

    surfaceContainer = Color(0xFF1B2024),
    surfaceContainerLow = Graphite,
    surfaceContainerHigh = Color(0xFF232A2E),

    outline = Color(0xFF2E3439),
    outlineVariant = Color(0xFF262C31),

    error = CritDark,
    onError = Color(0xFF3A0F0B),
    errorContainer = Color(0xFF4A1A15),
    onErrorContainer = Color(0xFFF7DEDA),
)

// display*/headlineLarge — значения Material по умолчанию.
private val GarageTypography = Typography(
    headlineMedium = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.Medium, letterSpacing = (-0.4).sp),
    headlineSmall = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Medium, letterSpacing = (-0.3).sp),
    titleLarge = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Medium),
    titleMedium = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Medium),
    titleSmall = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Medium),

    bodyLarge = TextStyle(fontSize = 16.sp, lineHeight = 22.sp),
    bodyMedium = TextStyle(fontSize = 14.5f.sp, lineHeight = 20.sp),
    bodySmall = TextStyle(fontSize = 13.sp, lineHeight = 18.sp),

    labelLarge = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium),
    labelMedium = TextStyle(fontSize = 12.5f.sp, fontWeight = FontWeight.Medium),
    labelSmall = TextStyle(fontSize = 11.5f.sp, letterSpacing = 0.5.sp),
)

/**
 * The default for darkTheme follows the system setting; callers can pass a fixed value to force
 * one scheme.
 */
@Composable
fun GarageTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Text styles not set in GarageTypography keep Material defaults.
    MaterialTheme(
        colorScheme = if (darkTheme) Dark else Light,
        typography = GarageTypography,
        content = content,
    )
}

/** Цвет статуса с учётом текущей темы (ок/внимание/критично). */
@Composable
fun okColor() = if (isSystemInDarkTheme()) OkDark else Ok

/**
 * Uses WarnDark when the system is dark, otherwise Warn.
 */
@Composable
fun warnColor() = if (isSystemInDarkTheme()) WarnDark else Warn

/**
 * Uses CritDark when the system is dark, otherwise Crit.
 */
@Composable
fun critColor() = if (isSystemInDarkTheme()) CritDark else Crit
