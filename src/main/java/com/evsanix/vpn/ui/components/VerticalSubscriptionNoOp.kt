/*
 * A single shared zero-argument callback whose body is empty, so invoking it does nothing.
 */
package com.evsanix.vpn.ui.components

internal object VerticalSubscriptionNoOp : () -> Unit {
    override fun invoke() {
    }
}
