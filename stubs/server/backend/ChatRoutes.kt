// Part of the backend stand-in (see BackendStub.kt): this area's endpoints on the in-memory server.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.util.UUID

/**
 * The chat area's endpoints. Messages live in db "messages", one object per message in the shape
 * the app reads (MessageDTO: id, body, uuid, created_at, user_id, read_on, is_favorite, audio /
 * video_object / file {url}, reply_message_*, updated, deleted, tool, layout) plus conversation_id
 * and received_on. Uploaded files are kept in memory and served back at the URL the upload answer
 * gives (GET /uploads/{n}/{name}).
 *
 * Live chat goes over the home area's cable: a stored message is acknowledged with "messageSaved"
 * {message_id: uuid} on the ConversationChannel {client_id: therapist, user_id: patient};
 * [patientSends] pushes "messageReceived"; the app's "mark_as_read" marks the patient's messages
 * read.
 */
object ChatRoutes {
    const val PAGE_SIZE = 25
    private val uploads = java.util.Collections.synchronizedMap(HashMap<String, Pair<String, ByteArray>>())

    fun register(stub: BackendStub) {
        stub.route("GET", "/api/v2/conversations/(\\d+)") { call ->
            BackendStub.authed(call) { _ ->
                val conversationId = call.params[0].toInt()
                val page = call.query("page")?.toIntOrNull() ?: 1
                // Oldest first; page 1 is the newest PAGE_SIZE messages, page 2 the ones before
                val all = messages(stub, conversationId)
                BackendStub.ok(obj("messages" to newestPage(all, page), "support_online" to true))
            }
        }
        stub.route("POST", "/api/v2/message") { call ->
            BackendStub.authed(call) { therapist ->
                val type = call.header("Content-Type") ?: ""
                if (type.startsWith("multipart/")) upload(stub, call, therapist, type) else send(stub, call, therapist)
            }
        }
        stub.route("PATCH", "/api/v3/therapists/messages/(\\d+)") { call ->
            BackendStub.authed(call) { _ ->
                val message = byId(stub, call.params[0]) ?: return@authed BackendStub.error(404, "message not found")
                message.addProperty("body", call.json.str("body") ?: "")
                message.addProperty("updated", true)
                BackendStub.ok(obj("success" to true))
            }
        }
        stub.route("DELETE", "/api/v3/therapists/messages/(\\d+)") { call ->
            BackendStub.authed(call) { _ ->
                val message = byId(stub, call.params[0]) ?: return@authed BackendStub.error(404, "message not found")
                message.addProperty("deleted", true)
                BackendStub.ok(obj("success" to true))
            }
        }
        stub.route("POST", "/api/v2/favorites") { call -> favorite(stub, call, true) }
        stub.route("DELETE", "/api/v2/favorites") { call -> favorite(stub, call, false) }
        stub.route("GET", "/uploads/(\\d+)/(.+)") { call ->
            val file = uploads[call.params[0]] ?: return@route BackendStub.error(404, "no such file")
            MockResponse().setResponseCode(200).setHeader("Content-Type", file.first).setBody(Buffer().write(file.second))
        }
        HomeRoutes.cable(stub).actions.add { subscriber, data ->
            if (data.str("action") == "mark_as_read") markRead(stub, data.str("conversation_id")?.toIntOrNull())
        }
    }

    fun messages(stub: BackendStub, conversationId: Int): List<JsonObject> =
        stub.list("messages").map { it.asJsonObject }.filter { it.int("conversation_id") == conversationId }

    /** Page [page] of [all] counted from the newest, [size] a page, oldest first within the page. */
    fun newestPage(all: List<JsonObject>, page: Int, size: Int = PAGE_SIZE): JsonArray {
        val end = all.size - (page - 1) * size
        return JsonArray().also { a -> if (end > 0) all.subList(maxOf(0, end - size), end).forEach { a.add(it) } }
    }

    private fun byId(stub: BackendStub, id: String): JsonObject? =
        stub.list("messages").map { it.asJsonObject }.firstOrNull { it.str("id") == id }

    fun patientOf(stub: BackendStub, conversationId: Int?): JsonObject? =
        stub.list("patients").map { it.asJsonObject }.firstOrNull { it.int("conversation_id") == conversationId }

    fun store(stub: BackendStub, conversationId: Int, userId: Int, layout: Int, uuid: String, receivedOn: String): JsonObject {
        val message = obj(
            "id" to stub.newId().toString(), "conversation_id" to conversationId, "body" to "", "uuid" to uuid,
            "created_at" to receivedOn, "received_on" to receivedOn, "user_id" to userId.toString(),
            "is_favorite" to false, "updated" to false, "deleted" to false, "layout" to layout
        )
        stub.list("messages").add(message)
        return message
    }

    private fun send(stub: BackendStub, call: Call, therapist: JsonObject): MockResponse {
        val body = call.json
        val conversationId = body.str("conversation_id")?.toIntOrNull() ?: return BackendStub.error(422, "conversation_id")
        val uuid = body.str("uuid") ?: UUID.randomUUID().toString()
        val message = store(stub, conversationId, therapist.int("id")!!, body.str("layout")?.toIntOrNull() ?: 0,
            uuid, body.str("received_on") ?: HomeRoutes.now())
        message.addProperty("body", body.str("body") ?: "")
        body.str("original_message_id")?.let { byId(stub, it) }?.let { original ->
            message.addProperty("reply_message_id", original.str("id"))
            message.addProperty("reply_message_body", original.str("body"))
            message.addProperty("reply_message_user_id", original.str("user_id"))
            val sender = HomeRoutes.patient(stub, original.int("user_id")) ?: therapist
            message.addProperty("reply_message_name", sender.str("nickname") ?: sender.str("name"))
            message.addProperty("reply_message_deleted", original.get("deleted")?.asBoolean ?: false)
        }
        // A shared tool: podcast 1, exercise 2, pill 3; its title and image come from the tools library
        val tool = listOf("podcast_id" to "podcast", "exercise_id" to "exercise", "pill_id" to "pill")
            .firstNotNullOfOrNull { (key, kind) -> body.str(key)?.let { it to kind } }
        if (tool != null) {
            val shared = ContentRoutes.tool(stub, tool.second + "s", tool.first, body.str("locale")) ?: JsonObject()
            message.add("tool", obj("id" to tool.first, "type_of_exercise" to tool.second, "locale" to (body.str("locale") ?: ""),
                "title" to (shared.str("title") ?: ""),
                "image" to (listOf("image", "thumbnail_url", "background_url").firstNotNullOfOrNull { shared.str(it) } ?: "")))
        }
        acknowledge(stub, therapist, conversationId, uuid)
        return BackendStub.ok(obj("success" to true, "uuid" to uuid, "id" to message.str("id")))
    }

    /** Multipart: part "id" is the conversation, the file comes as part "file", "audio" or "video". */
    private fun upload(stub: BackendStub, call: Call, therapist: JsonObject, contentType: String): MockResponse {
        val boundary = contentType.toMediaType().parameter("boundary") ?: return BackendStub.error(400, "boundary")
        var conversationId: Int? = null
        var part: Triple<String, String, ByteArray>? = null
        MultipartReader(call.request.body.clone(), boundary).use { reader ->
            while (true) {
                val p = reader.nextPart() ?: break
                val disposition = p.headers["Content-Disposition"] ?: ""
                val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                val bytes = p.body.readByteArray()
                if (fileName == null && name == "id") conversationId = String(bytes).trim().toIntOrNull()
                else if (name != null) part = Triple(name, fileName ?: "file", bytes)
            }
        }
        val (kind, fileName, bytes) = part ?: return BackendStub.error(422, "no file")
        val id = conversationId ?: return BackendStub.error(422, "id")
        val mime = when (kind) { "audio" -> "audio/3gpp"; "video" -> "video/mp4"; else -> "application/octet-stream" }
        val url = addUpload(stub, fileName, mime, bytes)
        val uuid = UUID.randomUUID().toString()
        val layout = when (kind) { "audio" -> 2; "video" -> 3; else -> 4 }
        val message = store(stub, id, therapist.int("id")!!, layout, uuid, HomeRoutes.now())
        message.add(if (kind == "video") "video_object" else kind, obj("url" to url))
        acknowledge(stub, therapist, id, uuid)
        return BackendStub.ok(obj(kind to url, "uuid" to uuid))
    }

    private fun favorite(stub: BackendStub, call: Call, favorite: Boolean): MockResponse = BackendStub.authed(call) { _ ->
        val message = stub.list("messages").map { it.asJsonObject }.firstOrNull { it.str("uuid") == call.json.str("uuid") }
            ?: return@authed BackendStub.error(404, "message not found")
        message.addProperty("is_favorite", favorite)
        BackendStub.ok(obj("success" to "true"))
    }

    private fun acknowledge(stub: BackendStub, therapist: JsonObject, conversationId: Int, uuid: String) {
        val patientId = patientOf(stub, conversationId)?.int("id") ?: return
        HomeRoutes.cable(stub).push("ConversationChannel", mapOf("client_id" to therapist.int("id")!!, "user_id" to patientId),
            "messageSaved", obj("message_id" to uuid))
    }

    private fun markRead(stub: BackendStub, conversationId: Int?) = synchronized(stub) {
        val patient = patientOf(stub, conversationId) ?: return@synchronized
        messages(stub, conversationId!!).filter { it.str("user_id") == patient.int("id").toString() && it.str("read_on") == null }
            .forEach { it.addProperty("read_on", HomeRoutes.now()) }
        HomeRoutes.conversation(stub, patient).addProperty("unread_messages_size", 0)
    }

    /** Keeps [bytes] as an uploaded file and returns the URL it is served at. */
    fun addUpload(stub: BackendStub, name: String, mime: String, bytes: ByteArray): String {
        val key = stub.newId().toString()
        uploads[key] = mime to bytes
        return "http://127.0.0.1:${stub.server.port}/uploads/$key/$name"
    }

    /** The patient writes in the chat: the message is stored and pushed to the open conversation. */
    fun patientSends(stub: BackendStub, patientId: Int, body: String): JsonObject = synchronized(stub) {
        val patient = HomeRoutes.patient(stub, patientId)!!
        val message = store(stub, patient.int("conversation_id")!!, patientId, 0, UUID.randomUUID().toString(), HomeRoutes.now())
        message.addProperty("body", body)
        HomeRoutes.cable(stub).push("ConversationChannel", mapOf("user_id" to patientId), "messageReceived", message)
        message
    }

    /** Whether the app has performed mark_as_read: every message of the patient carries read_on. */
    fun allRead(stub: BackendStub, patientId: Int): Boolean {
        val patient = HomeRoutes.patient(stub, patientId)!!
        return messages(stub, patient.int("conversation_id")!!).filter { it.str("user_id") == patientId.toString() }
            .all { it.str("read_on") != null }
    }
}
