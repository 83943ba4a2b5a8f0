/*
 * Lets the user pick a subscription period. Each period is a clickable card that reports its
 * Period, with an info button that opens one shared dialog. SubscriptionMenu owns the dialog's
 * shown flag and hands each card a callback built on that flag. The current orientation decides
 * between a Row of HorizontalSubscription cards and a Column of VerticalSubscription cards. Both
 * card forms share InfoButton and differ only in whether the title and the button are stacked or
 * side by side.
 */
package com.evsanix.vpn.ui.components

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.evsanix.vpn.dto.Subscription
import com.evsanix.vpn.ui.theme.typography

/** The two subscription periods as cards, side by side in landscape and stacked in portrait. */
@Composable
fun SubscriptionMenu(onPeriodSelected: (Subscription.Period) -> Unit = SubscriptionMenuPeriodSelected) {
    // remember keeps the flag across recompositions but not across activity recreation, so an open
    // dialog closes on rotation.
    val showInfo = remember { mutableStateOf(false) }
    // Remembered so that every recomposition passes the same callback objects to the cards.
    val firstShowInfo = remember { SubscriptionMenuFirstShowInfo(showInfo) }
    val secondShowInfo = remember { SubscriptionMenuSecondShowInfo(showInfo) }

    // Composed only while the flag is set; tapping outside and tapping OK both clear it.
    if (showInfo.value) {
        AlertDialog(
            onDismissRequest = { showInfo.value = false },
            confirmButton = { TextButton({ showInfo.value = false }) { Text("OK") } },
            text = { Text("Premium: the VPN runs without breaks for ads.") },
        )
    }

    // Reading LocalConfiguration makes a rotation recompose into the other layout.
    if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        Row(Modifier.fillMaxSize(), Arrangement.SpaceEvenly, Alignment.CenterVertically) {
            // MONTH comes before YEAR in both layouts.
            HorizontalSubscription(Subscription.Period.MONTH, onPeriodSelected, firstShowInfo)
            HorizontalSubscription(Subscription.Period.YEAR, onPeriodSelected, secondShowInfo)
        }
    } else {
        Column(Modifier.fillMaxSize(), Arrangement.SpaceEvenly, Alignment.CenterHorizontally) {
            VerticalSubscription(Subscription.Period.MONTH, onPeriodSelected, firstShowInfo)
            VerticalSubscription(Subscription.Period.YEAR, onPeriodSelected, secondShowInfo)
        }
    }
}

@Composable
fun HorizontalSubscription(
    period: Subscription.Period,
    onPeriodSelected: (Subscription.Period) -> Unit = HorizontalSubscriptionPeriodSelected,
    onShowInfo: () -> Unit = HorizontalSubscriptionNoOp,
) = Card({ onPeriodSelected(period) }) {
    // The card's click selects the period; the icon button inside handles its own click, so it
    // opens the info dialog without selecting.
    Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(period.name, style = typography.titleLarge)
        InfoButton(onShowInfo)
    }
}

@Composable
fun VerticalSubscription(
    period: Subscription.Period,
    onPeriodSelected: (Subscription.Period) -> Unit = VerticalSubscriptionPeriodSelected,
    onShowInfo: () -> Unit = VerticalSubscriptionNoOp,
) = Card({ onPeriodSelected(period) }) {
    // The same content as the horizontal card, laid out side by side instead of stacked.
    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(period.name, style = typography.titleLarge)
        InfoButton(onShowInfo)
    }
}

/**
 * The "Info" content description is how accessibility services and tests find the button.
 */
@Composable
private fun InfoButton(onShowInfo: () -> Unit) =
    IconButton(onShowInfo) { Icon(Icons.Filled.Info, contentDescription = "Info") }
