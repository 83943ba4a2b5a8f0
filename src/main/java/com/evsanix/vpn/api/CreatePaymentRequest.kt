/*
 * Request body that carries the e-mail address for a new payment.
 */
package com.evsanix.vpn.api

data class CreatePaymentRequest(val email: String)
