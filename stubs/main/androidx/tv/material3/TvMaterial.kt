// Stand-in for androidx.tv:tv-material, which no registry here serves: only what MainView calls,
// handed on to androidx.compose.material3.
package androidx.tv.material3

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

object MaterialTheme {
    /**
     * Gives the androidx.compose.material3 scheme, whereas tv-material has its own ColorScheme
     * class.
     */
    val colorScheme: ColorScheme
        @Composable @ReadOnlyComposable get() = androidx.compose.material3.MaterialTheme.colorScheme
}

@Composable
fun Text(text: String, color: Color = Color.Unspecified, style: TextStyle = LocalTextStyle.current) =
    androidx.compose.material3.Text(text, color = color, style = style)

@Composable
fun Switch(checked: Boolean, onCheckedChange: ((Boolean) -> Unit)?, modifier: Modifier = Modifier, enabled: Boolean = true) =
    androidx.compose.material3.Switch(checked, onCheckedChange, modifier, enabled = enabled)
