/*
 * STAND-IN, not the product: the activation (licence) server, for runs on this machine. A small
 * HTTP server on 127.0.0.1 that answers the three endpoints of network/ActivationService in the
 * shapes of the response classes and always refuses. RetrofitClient reaches it through the
 * activation.baseUrl system property, set by install().
 */
package com.aldalin.gameraMobile.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

object ActivationServerStub {
    private var server: HttpServer? = null
    private var port = 0

    /** Request bodies received, newest last. */
    val requests = mutableListOf<String>()

    private val replies = mapOf(
        "/api/verify-code" to """{"valid":false,"message":"Activation code refused"}""",
        "/api/verify-device" to """{"isValid":false,"message":"Device not activated"}""",
        "/api/verify-activation" to """{"isValid":false}"""
    )

    /** Starts the server (on the same port after a stop) and points the app at it. */
    @Synchronized
    fun install() {
        if (server != null) return
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange ->
                val body = exchange.requestBody.readBytes().decodeToString()
                synchronized(requests) { requests.add("${exchange.requestURI.path} $body") }
                val reply = replies[exchange.requestURI.path]
                val bytes = (reply ?: """{"message":"not found"}""").toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(if (reply != null && exchange.requestMethod == "POST") 200 else 404, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
        port = server!!.address.port
        System.setProperty("activation.baseUrl", "http://127.0.0.1:$port/")
    }

    /** Stops answering; the address stays set, so calls fail to connect. */
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }
}
