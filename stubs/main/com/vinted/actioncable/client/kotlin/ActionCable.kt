// Stand-in for the ActionCable client library (not served by the registries): a small working
// ActionCable client over OkHttp's WebSocket with just the members the app calls.
package com.vinted.actioncable.client.kotlin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.net.URI

object ActionCable {
    fun createConsumer(uri: URI, options: Consumer.Options = Consumer.Options()): Consumer = Consumer(uri, options)
}

/** A channel name with its parameters; its identifier is the JSON the server keys subscriptions by. */
data class Channel(val channelName: String, val customData: Map<String, Any>? = null) {
    val identifier: String
        get() {
            val json = JsonObject()
            json.addProperty("channel", channelName)
            customData?.forEach { (k, v) -> json.add(k, Gson().toJsonTree(v)) }
            return json.toString()
        }
}

class Subscription(val consumer: Consumer, val channel: Channel) {
    val identifier: String get() = channel.identifier
    var onConnected: (() -> Unit)? = null
    var onRejected: (() -> Unit)? = null
    var onReceived: ((Any?) -> Unit)? = null
    var onDisconnected: (() -> Unit)? = null
    var onFailed: ((Throwable) -> Unit)? = null

    fun perform(action: String, params: Map<String, Any?> = emptyMap()) {
        val data = JsonObject()
        data.addProperty("action", action)
        params.forEach { (k, v) -> data.add(k, Gson().toJsonTree(v)) }
        consumer.send(command("message", data.toString()))
    }

    internal fun command(name: String, data: String? = null): String {
        val json = JsonObject()
        json.addProperty("command", name)
        json.addProperty("identifier", identifier)
        if (data != null) json.addProperty("data", data)
        return json.toString()
    }
}

class Subscriptions(private val consumer: Consumer) {
    private val list = mutableListOf<Subscription>()

    fun create(channel: Channel): Subscription {
        val subscription = Subscription(consumer, channel)
        synchronized(list) { list.add(subscription) }
        consumer.send(subscription.command("subscribe"))
        return subscription
    }

    fun contains(subscription: Subscription): Boolean = synchronized(list) { list.contains(subscription) }

    fun remove(subscription: Subscription) {
        if (synchronized(list) { list.remove(subscription) }) consumer.send(subscription.command("unsubscribe"))
    }

    /** Subscribes every held subscription again (after a reconnect the server has forgotten them). */
    fun reload() {
        snapshot().forEach { consumer.send(it.command("subscribe")) }
    }

    fun notifyDisconnected() {
        snapshot().forEach { it.onDisconnected?.invoke() }
    }

    internal fun snapshot(): List<Subscription> = synchronized(list) { list.toList() }
}

class Consumer(private val uri: URI, private val options: Options) {
    class Options {
        var headers: Map<String, String> = emptyMap()
    }

    val subscriptions = Subscriptions(this)
    private var socket: WebSocket? = null
    private var open = false
    private val pending = mutableListOf<String>()

    fun connect() {
        val builder = Request.Builder().url(uri.toString().replaceFirst("ws", "http"))
        options.headers.forEach { (k, v) -> builder.header(k, v) }
        socket = OkHttpClient().newWebSocket(builder.build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                val queued = synchronized(pending) { open = true; pending.toList().also { pending.clear() } }
                queued.forEach { webSocket.send(it) }
            }

            override fun onMessage(webSocket: WebSocket, text: String) = dispatch(text)

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                open = false
                subscriptions.notifyDisconnected()
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                open = false
                subscriptions.snapshot().forEach { it.onFailed?.invoke(t) }
            }
        })
    }

    fun disconnect() {
        socket?.close(1000, null)
        socket = null
        open = false
    }

    internal fun send(frame: String) {
        synchronized(pending) {
            if (!open) {
                pending.add(frame)
                return
            }
        }
        socket?.send(frame)
    }

    private fun dispatch(text: String) {
        val json = JsonParser.parseString(text).asJsonObject
        val type = json.get("type")?.asString
        val identifier = json.get("identifier")?.asString ?: return
        val targets = subscriptions.snapshot().filter { it.identifier == identifier }
        when (type) {
            "confirm_subscription" -> targets.forEach { it.onConnected?.invoke() }
            "reject_subscription" -> targets.forEach { it.onRejected?.invoke() }
            null -> targets.forEach { it.onReceived?.invoke(json.get("message")) }
        }
    }
}
