/*
 * Order data, plus a preview provider that supplies one created monthly order with its id and
 * price already set.
 */
package com.evsanix.vpn.dto

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

/** An order as Servitor returns it; id and price stay null until it has been created. */
data class Order(
    val item: String,
    val period: Subscription.Period,
    val id: String? = null,
    val price: String? = null,
)

class PreviewOrderProvider : PreviewParameterProvider<Order> {
    override val values = sequenceOf(Order(Subscription.ITEM, Subscription.Period.MONTH, "1", "3.00 EUR"))
}
