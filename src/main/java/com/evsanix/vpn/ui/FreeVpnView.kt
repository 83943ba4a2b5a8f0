/*
 * Renders the free-tier VPN screen. FreeVpnView fills the content slot of VpnLayout with a
 * centered column holding the premium button, an optional message, countdown and error, and the
 * switcher. It passes an empty advertisement slot. VpnLayout reads the current orientation and
 * gives each slot a weighted share of the surface.
 */
package com.evsanix.vpn.ui

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import com.evsanix.vpn.ui.components.Countdown
import com.evsanix.vpn.ui.components.PremiumButton
import com.evsanix.vpn.ui.components.Switcher

@Composable
fun FreeVpnView(
    switchPosition: Boolean = false,
    message: String? = null,
    error: String? = null,
    timer: String? = null,
    onStartVpn: () -> Unit = {},
    onStopVpn: () -> Unit = {},
    onPremiumClicked: () -> Unit = {},
) =
    VpnLayout(modifier = Modifier.fillMaxSize(), {}) {
        // The modifier passed in already carries the slot's weight, so the column fills only its
        // share of the layout, not the whole surface.
        Column(
            modifier = it.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            PremiumButton(onPremiumClicked)

            // A null message, timer or error emits nothing, so SpaceEvenly spreads only the items
            // that are present.
            message?.let { Text(it) }
            timer?.let { Countdown(it) }
            error?.let { Text(it) }

            Switcher(switchPosition, onStartVpn, onStopVpn)
        }
    }

@Composable
fun VpnLayout(
    modifier: Modifier = Modifier,
    advertisement: @Composable (m: Modifier) -> Unit,
    content: @Composable (m: Modifier) -> Unit,
) =
    Surface {
        val configuration = LocalConfiguration.current

        // Portrait stacks content above the advertisement; landscape puts them side by side
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.SpaceAround,
                horizontalAlignment = Alignment.Start
            ) {
                // Equal weights of 1 and 1 split the portrait height in half between content and
                // advertisement.
                content(Modifier.weight(1f))
                advertisement(Modifier.weight(1f))
            }
        } else {
            Row(
                modifier = modifier,
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                advertisement(Modifier.weight(1f))
                // Weights 1 and 2 total 3, so the advertisement takes one third of the landscape
                // width and the content two thirds.
                content(Modifier.weight(2f))
            }
        }
    }
