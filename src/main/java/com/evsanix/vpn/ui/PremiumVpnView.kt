/*
 * Screen for a device with no break for ads. An optional message, countdown and error sit above
 * the switch, spaced evenly down the screen.
 */
package com.evsanix.vpn.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.evsanix.vpn.dto.Config
import com.evsanix.vpn.ui.components.Countdown
import com.evsanix.vpn.ui.components.Switcher

/** The VPN screen of a premium device: no advertisement and no premium button. */
@Composable
fun PremiumVpnView(
    config: Config,
    position: Boolean = false,
    message: String? = null,
    error: String? = null,
    timer: String? = null,
    onConnect: () -> Unit = {},
    onDisconnect: () -> Unit = {},
) =
    Surface {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Each null text is left out, so the column lays out only the lines that are set.
            message?.let { Text(it) }
            // MainModel's timer is null when breakAt is 0, so a premium run normally shows no
            // countdown.
            timer?.let { Countdown(it) }
            error?.let { Text(it) }

            // Always shown; position and the two callbacks come straight from the caller.
            Switcher(position, onConnect, onDisconnect)
        }
    }
