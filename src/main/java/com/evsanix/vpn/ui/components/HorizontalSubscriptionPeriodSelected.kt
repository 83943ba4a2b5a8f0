/*
 * A single shared callback that accepts a Subscription.Period and ignores it.
 */
package com.evsanix.vpn.ui.components

import com.evsanix.vpn.dto.Subscription

internal object HorizontalSubscriptionPeriodSelected : (Subscription.Period) -> Unit {
    override fun invoke(period: Subscription.Period) {
    }
}
