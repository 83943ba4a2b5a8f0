/*
 * The single sold item's name and the periods it is offered for.
 */
package com.evsanix.vpn.dto

object Subscription {
    const val ITEM = "premium"

    enum class Period { MONTH, YEAR }
}
