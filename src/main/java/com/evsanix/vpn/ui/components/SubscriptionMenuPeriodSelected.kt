/*
 * A single shared callback that takes a Subscription.Period and leaves it unused.
 */
package com.evsanix.vpn.ui.components

import com.evsanix.vpn.dto.Subscription

internal object SubscriptionMenuPeriodSelected : (Subscription.Period) -> Unit {
    override fun invoke(period: Subscription.Period) {
    }
}
