// Part of the backend stand-in (see BackendStub.kt): this area's endpoints on the in-memory server.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The home area's endpoints: the therapist's patient lists (active, inactive paged, all), the
 * renewal check, and the ActionCable server at /cable.
 *
 * Per-patient conversation state lives in db "home.conversations" (one entry per patient:
 * conversation id, last message, unread count, online "state", "typing", "active_until",
 * "plan_name"); plan labels in "home.plan_types". A patient is listed as active when its
 * "active" flag is true. The chat area may keep messages in stub.list("messages") (objects with
 * "conversation_id", "body", "received_on" or "created_at"); the newest one there is the row's
 * last message.
 *
 * Cable frames sent to the app: {"identifier": <subscription identifier>, "message": {"type": T,
 * "data": D}}. T is messageReceived / messageSaved / userStatus / typing / clientReadMessage /
 * userMatched (see App.onResult). Other areas push with [cable] (push) and receive the app's
 * perform() calls through Cable.actions.
 */
object HomeRoutes {
    const val PAGE_SIZE = 20
    private val cables: MutableMap<BackendStub, Cable> = Collections.synchronizedMap(WeakHashMap())

    /** The cable server of this backend stand-in. */
    fun cable(stub: BackendStub): Cable = cables.getOrPut(stub) { Cable(stub) }

    fun register(stub: BackendStub) {
        stub.route("GET", "/api/v3/therapists/users/active_patients") { call ->
            BackendStub.authed(call) { _ -> BackendStub.ok(patientList(stub, call, active = true, pageRequired = false)) }
        }
        stub.route("GET", "/api/v3/therapists/users/inactive_patients") { call ->
            BackendStub.authed(call) { _ -> BackendStub.ok(patientList(stub, call, active = false, pageRequired = true)) }
        }
        stub.route("GET", "/api/v3/therapists/users/all_patients") { call ->
            BackendStub.authed(call) { _ -> BackendStub.ok(patientList(stub, call, active = null, pageRequired = true)) }
        }
        stub.route("GET", "/api/v2/check_sign_in") { call ->
            BackendStub.authed(call) { _ ->
                val today = LocalDate.now().toString()
                val endingToday = JsonArray()
                stub.list("patients").map { it.asJsonObject }
                    .filter { conversation(stub, it).str("active_until")?.startsWith(today) == true }
                    .forEach { endingToday.add(patientJson(stub, it)) }
                BackendStub.ok(obj("success" to true, "users_cancel_today" to endingToday))
            }
        }
        stub.route("GET", "/cable") { call ->
            val therapist = stub.users().firstOrNull { it.str("action_cable_token") == call.query("token") }
                ?: return@route BackendStub.error(401, "unauthorized")
            MockResponse().withWebSocketUpgrade(cable(stub).listener(therapist.int("id")!!))
        }
    }

    // ---- data ----

    private fun home(stub: BackendStub): JsonObject =
        stub.db.getAsJsonObject("home") ?: JsonObject().also { stub.db.add("home", it) }

    /** The conversation state of a patient, created on first use. */
    fun conversation(stub: BackendStub, patient: JsonObject): JsonObject {
        val list = home(stub).getAsJsonArray("conversations") ?: JsonArray().also { home(stub).add("conversations", it) }
        val id = patient.int("id")
        list.map { it.asJsonObject }.firstOrNull { it.int("patient_id") == id }?.let { return it }
        // A conversation's last activity starts as its creation.
        val created = obj("patient_id" to id, "unread_messages_size" to 0, "state" to false, "typing" to false,
            "last_message_body" to "", "last_message_received_on" to now())
        list.add(created)
        return created
    }

    fun patient(stub: BackendStub, patientId: Int?): JsonObject? =
        stub.list("patients").map { it.asJsonObject }.firstOrNull { it.int("id") == patientId }

    private fun patientList(stub: BackendStub, call: Call, active: Boolean?, pageRequired: Boolean): JsonObject {
        val name = call.query("name")?.lowercase()
        val planType = call.query("plan_type")
        var patients = stub.list("patients").map { it.asJsonObject }
            .filter { active == null || (it.get("active")?.asBoolean ?: false) == active }
            .filter { name == null || (it.str("nickname") ?: "").lowercase().contains(name) }
            .filter { planType == null || it.str("plan_type") == planType }
            .sortedByDescending { lastMessage(stub, it)?.second ?: "" }
        val page = call.query("page")?.toIntOrNull() ?: if (pageRequired) 1 else null
        if (page != null) patients = patients.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
        val array = JsonArray()
        patients.forEach { array.add(patientJson(stub, it)) }
        val planTypes = home(stub).getAsJsonObject("plan_types") ?: JsonObject()
        return obj("patients" to array, "plan_types" to planTypes)
    }

    /** (body, received_on) of the newest message of the patient's conversation. */
    private fun lastMessage(stub: BackendStub, patient: JsonObject): Pair<String, String>? {
        val conversationId = patient.int("conversation_id")
        val newest = stub.list("messages").map { it.asJsonObject }
            .filter { it.int("conversation_id") == conversationId && sentOn(it) != null }
            .maxByOrNull { OffsetDateTime.parse(sentOn(it)!!, LENIENT).toInstant() }
        if (newest != null) return Pair(newest.str("body") ?: "", sentOn(newest)!!)
        val c = conversation(stub, patient)
        val date = c.str("last_message_received_on") ?: return null
        return Pair(c.str("last_message_body") ?: "", date)
    }

    /** A patient as the app's PatientDTO reads it. */
    fun patientJson(stub: BackendStub, patient: JsonObject): JsonObject {
        val c = conversation(stub, patient)
        val last = lastMessage(stub, patient)
        val planLabel = home(stub).getAsJsonObject("plan_types")?.get(patient.str("plan_type") ?: "")?.asString
        return obj(
            "id" to patient.int("id"),
            "nickname" to patient.str("nickname"),
            "state" to (c.get("state")?.asBoolean ?: false),
            "typing" to (c.get("typing")?.asBoolean ?: false),
            "plan_type" to patient.str("plan_type"),
            "plan_name" to (c.str("plan_name") ?: planLabel),
            "plan" to patient.str("plan_type"),
            "active_until" to c.str("active_until"),
            "unread_messages_size" to (c.int("unread_messages_size") ?: 0),
            "enabled_audio" to (c.get("enabled_audio")?.asBoolean ?: false),
            "conversation_with_therapist" to obj(
                "id" to patient.int("conversation_id")?.toString(),
                "last_message_body" to last?.first,
                "last_message_received_on" to last?.second
            ),
            "video" to VideoRoutes.currentCall(stub, patient)
        )
    }

    val ISO: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx")
    private val LENIENT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS[xxx][xx]")
    private fun sentOn(message: JsonObject): String? = message.str("received_on") ?: message.str("created_at")
    fun now(): String = OffsetDateTime.now().format(ISO)

    // ---- things that happen on the patients' side (tests and other areas call these) ----

    /**
     * A patient writes: the message is stored in the conversation (and pushed to an open chat) by
     * the chat routes; the row's last message and unread count change and the therapist is told.
     */
    fun patientWrites(stub: BackendStub, patientId: Int, body: String): JsonObject = synchronized(stub) {
        val patient = patient(stub, patientId)!!
        val message = ChatRoutes.patientSends(stub, patientId, body)
        val c = conversation(stub, patient)
        val receivedOn = message.str("received_on") ?: now()
        c.addProperty("last_message_body", body)
        c.addProperty("last_message_received_on", receivedOn)
        c.addProperty("unread_messages_size", (c.int("unread_messages_size") ?: 0) + 1)
        val data = obj("id" to message.str("id"), "body" to body, "conversation_id" to patient.int("conversation_id"),
            "user_id" to patientId, "received_on" to receivedOn)
        cable(stub).pushToTherapists("messageSaved", data)
        data
    }

    /** A patient starts or stops typing. */
    fun patientTyping(stub: BackendStub, patientId: Int, typing: Boolean) = synchronized(stub) {
        conversation(stub, patient(stub, patientId)!!).addProperty("typing", typing)
        cable(stub).pushToTherapists("typing", obj("user_id" to patientId, "state" to typing))
        cable(stub).push("ConversationChannel", mapOf("user_id" to patientId), "typing", obj("user_id" to patientId, "state" to typing))
    }

    /** A new patient is matched to the therapist: added as active, with a new conversation. */
    fun matchNewPatient(stub: BackendStub, nickname: String, planType: String = "monthly"): JsonObject = synchronized(stub) {
        val id = stub.newId()
        val conversationId = stub.newId()
        val patient = obj("id" to id, "nickname" to nickname, "name" to nickname, "active" to true,
            "plan_type" to planType, "conversation_id" to conversationId, "channel_name" to "conversation_$conversationId")
        stub.list("patients").add(patient)
        conversation(stub, patient)
        val data = obj("conversation_id" to conversationId, "nickname" to nickname,
            "channel_name" to "conversation_$conversationId", "user_id" to id)
        cable(stub).pushToTherapists("userMatched", data)
        patient
    }

    // ---- ActionCable server ----

    class Subscriber(val socket: WebSocket, val therapistId: Int, val identifier: String) {
        val params: JsonObject = JsonParser.parseString(identifier).asJsonObject
    }

    class Cable(val stub: BackendStub) {
        val subscribers = CopyOnWriteArrayList<Subscriber>()
        private val sockets = CopyOnWriteArrayList<WebSocket>()
        /** Called with (subscriber, data) for each perform() the app sends, e.g. "mark_as_read". */
        val actions = CopyOnWriteArrayList<(Subscriber, JsonObject) -> Unit>()

        fun listener(therapistId: Int) = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                sockets.add(webSocket)
                webSocket.send(obj("type" to "welcome").toString())
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val command = JsonParser.parseString(text).asJsonObject
                val identifier = command.str("identifier") ?: return
                when (command.str("command")) {
                    "subscribe" -> {
                        subscribers.removeIf { it.socket === webSocket && it.identifier == identifier }
                        val subscriber = Subscriber(webSocket, therapistId, identifier)
                        val ownChannel = subscriber.params.str("therapist_id")?.let { it == therapistId.toString() } ?: true
                        if (!ownChannel) {
                            webSocket.send(obj("identifier" to identifier, "type" to "reject_subscription").toString())
                            return
                        }
                        subscribers.add(subscriber)
                        webSocket.send(obj("identifier" to identifier, "type" to "confirm_subscription").toString())
                    }
                    "unsubscribe" -> subscribers.removeIf { it.socket === webSocket && it.identifier == identifier }
                    "message" -> {
                        val subscriber = subscribers.firstOrNull { it.socket === webSocket && it.identifier == identifier } ?: return
                        val data = JsonParser.parseString(command.str("data") ?: "{}").asJsonObject
                        actions.forEach { it(subscriber, data) }
                    }
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(code, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                subscribers.removeIf { it.socket === webSocket }
                sockets.remove(webSocket)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                subscribers.removeIf { it.socket === webSocket }
                sockets.remove(webSocket)
            }
        }

        /** Closes every connection (before the server shuts down). */
        fun closeAll() {
            subscribers.clear()
            sockets.forEach { runCatching { it.close(1001, null) } }
            sockets.clear()
        }

        /** Sends {"type", "data"} to every subscription of [channel] whose parameters include [match]. */
        fun push(channel: String, match: Map<String, Any>, type: String, data: JsonElement) {
            val message = obj("type" to type, "data" to data)
            subscribers.filter { matches(it, channel, match) }.forEach {
                it.socket.send(obj("identifier" to it.identifier, "message" to message).toString())
            }
        }

        /** Pushes to the TherapistChannel of every therapist (the stand-in's patients are all theirs). */
        fun pushToTherapists(type: String, data: JsonElement) {
            stub.users().forEach { push("TherapistChannel", mapOf("therapist_id" to it.int("id")!!), type, data) }
        }

        fun isSubscribed(channel: String, match: Map<String, Any> = emptyMap()) = subscribers.any { matches(it, channel, match) }

        /** Waits (up to [timeoutMs]) until the app has joined [channel]. */
        fun awaitSubscribed(channel: String, match: Map<String, Any> = emptyMap(), timeoutMs: Long = 5000): Boolean {
            val end = System.currentTimeMillis() + timeoutMs
            while (System.currentTimeMillis() < end) {
                if (isSubscribed(channel, match)) return true
                Thread.sleep(20)
            }
            return false
        }

        private fun matches(s: Subscriber, channel: String, match: Map<String, Any>) =
            s.params.str("channel") == channel && match.all { (k, v) -> s.params.str(k) == v.toString() }
    }
}
