/*
 * A payment's id, confirmation page URL and current status.
 */
package com.evsanix.vpn.dto

data class Payment(val id: String, val confirmationUrl: String, val status: Status) {
    enum class Status { PENDING, PAID, CANCELED }
}
