/*
 * Shared colours and one Typography instance. The theme takes Material 3's default dark or light
 * scheme from the system setting and uses that typography, which components also read directly.
 */
package com.evsanix.vpn.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val golden = Color(0xFFFFC107)
val DarkGreen = Color(0xFF006400)
val typography = Typography()

@Composable
fun VpnForDummiesTheme(content: @Composable () -> Unit) =
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme(),
        typography = typography,
        content = content,
    )
