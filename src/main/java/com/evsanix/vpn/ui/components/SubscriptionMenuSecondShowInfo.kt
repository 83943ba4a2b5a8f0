/*
 * Invoking it sets the shared showInfo MutableState to true, and repeated calls keep it true.
 */
package com.evsanix.vpn.ui.components

import androidx.compose.runtime.MutableState

internal class SubscriptionMenuSecondShowInfo(
    private val showInfo: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showInfo.value = true
    }
}
