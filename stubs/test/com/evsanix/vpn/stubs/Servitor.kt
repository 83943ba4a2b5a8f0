// Stand-in for Servitor, the maker's backend, which can't be had here: a small HTTP server on loopback
// for api/ServitorApi.kt. Orders and payments are created and kept. It is a billing stand-in: a payment
// stays PENDING until a test's own call to setStatus marks it paid or canceled.
package com.evsanix.vpn.stubs

import com.evsanix.vpn.api.CreateOrderRequest
import com.evsanix.vpn.dto.Config
import com.evsanix.vpn.dto.Order
import com.evsanix.vpn.dto.Payment
import com.evsanix.vpn.dto.Subscription
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class Servitor(private val vpnUrl: String, private val breakForAdsInterval: Long) {
    private val gson = Gson()
    private val orderDevices = ConcurrentHashMap<String, String>()
    private val paymentOrders = ConcurrentHashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val orders = ConcurrentHashMap<String, Order>()
    val payments = ConcurrentHashMap<String, Payment>()
    val url = "http://${server.address.hostString}:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { reply(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    fun setStatus(paymentId: String, status: Payment.Status) {
        payments.computeIfPresent(paymentId) { _, payment -> payment.copy(status = status) }
    }

    private fun isPaid(deviceId: String?) = payments.values.any {
        it.status == Payment.Status.PAID && orderDevices[paymentOrders[it.id]] == deviceId
    }

    private fun reply(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        val body = exchange.requestBody.reader().readText()
        val answer: Any? = when {
            exchange.requestMethod == "GET" && path == listOf("config") -> {
                val deviceId = exchange.requestURI.query?.split('&')?.firstOrNull { it.startsWith("deviceId=") }?.substringAfter('=')
                Config(vpnUrl, if (isPaid(deviceId)) 0 else breakForAdsInterval)
            }
            exchange.requestMethod == "POST" && path == listOf("order") -> {
                val request = gson.fromJson(body, CreateOrderRequest::class.java)
                val period = Subscription.Period.valueOf(request.period)
                val price = if (period == Subscription.Period.YEAR) "30.00 EUR" else "3.00 EUR"
                val order = Order(request.item, period, UUID.randomUUID().toString(), price)
                orders[order.id!!] = order
                orderDevices[order.id!!] = request.deviceId
                order
            }
            exchange.requestMethod == "POST" && path.size == 3 && path[0] == "order" && path[2] == "payment" ->
                orders[path[1]]?.let {
                    val id = UUID.randomUUID().toString()
                    paymentOrders[id] = path[1]
                    Payment(id, "${url}pay/$id", Payment.Status.PENDING).also { payments[id] = it }
                }
            exchange.requestMethod == "GET" && path.size == 2 && path[0] == "payment" -> payments[path[1]]
            else -> null
        }
        val bytes = (if (answer == null) "{}" else gson.toJson(answer)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
