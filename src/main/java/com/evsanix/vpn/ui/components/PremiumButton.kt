/*
 * Renders a Material 3 button with a golden crown icon followed by the get-premium label, and
 * forwards each click to the caller's handler. A preview wraps the button in the app theme next to
 * a click counter, so clicks can be tried out in the IDE.
 */
package com.evsanix.vpn.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.evsanix.vpn.R
import com.evsanix.vpn.ui.theme.VpnForDummiesTheme
import com.evsanix.vpn.ui.theme.golden

@Composable
fun PremiumButton(onClick: () -> Unit) {
    // The same string serves as both the visible label and the icon's content description.
    val title = stringResource(R.string.get_premium)
    val icon = painterResource(R.drawable.ic_crown)

    Button(onClick = onClick) {
        Icon(
            painter = icon,
            contentDescription = title,
            modifier = Modifier.size(24.dp),
            tint = golden
        )
        Spacer(Modifier.width(8.dp))

        Text(title)
    }
}

@Preview
@Composable
fun PreviewPremiumButton() {
    // Because the count is remembered, it survives recomposition, so each click increments it and
    // the Text below shows the new value.
    var count by remember { mutableIntStateOf(0) }
    VpnForDummiesTheme {
        PremiumButton(onClick = { count++ })
        Text(count.toString())
    }
}
