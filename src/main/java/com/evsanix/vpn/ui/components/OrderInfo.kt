/*
 * One text line for an order: item, period and price joined by middle dots. A draft without a
 * price shows only the first two, for example "premium · MONTH".
 */
package com.evsanix.vpn.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evsanix.vpn.dto.Order
import com.evsanix.vpn.ui.theme.typography

@Composable
fun OrderInfo(order: Order) =
    Text(
        listOfNotNull(order.item, order.period.name, order.price).joinToString(" · "),
        Modifier.padding(16.dp),
        style = typography.titleMedium,
    )
