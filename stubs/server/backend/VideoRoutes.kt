// Part of the backend stand-in (see BackendStub.kt): this area's endpoints on the in-memory server.
package backend

import com.google.gson.JsonObject
import backend.BackendStub.Companion.authed
import backend.BackendStub.Companion.error
import backend.BackendStub.Companion.ok

/**
 * The video area's endpoints: the therapist's video sessions (db "video_sessions") and scheduled or
 * instant video calls (db "video_calls"). Zoom meetings are given a number and a host token here.
 * A patient's current call goes into the patient JSON as "video" ([currentCall]).
 */
object VideoRoutes {
    private const val PAGE_SIZE = 20

    fun register(stub: BackendStub) {
        // ---- video sessions ----
        stub.route("GET", "/api/v2/video_sessions/actives") { call ->
            authed(call) { t ->
                val list = sessionsOf(stub, t).filter { it.get("active")?.asBoolean == true }
                ok(obj("success" to true, "video_sessions" to array(list.map { sessionJson(stub, it) })))
            }
        }
        stub.route("GET", "/api/v2/video_sessions/inactives") { call ->
            authed(call) { t ->
                val page = call.query("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
                val list = sessionsOf(stub, t).filter { it.get("active")?.asBoolean != true }
                    .sortedByDescending { it.int("id") ?: 0 }
                    .drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
                ok(obj("success" to true, "video_sessions" to array(list.map { sessionJson(stub, it) })))
            }
        }
        stub.route("GET", "/api/v2/video_sessions/patients") { call ->
            authed(call) { _ -> ok(CalendarRoutes.activePatients(stub)) }
        }
        stub.route("GET", "/api/v2/video_sessions/(\\d+)") { call ->
            authed(call) { t ->
                val s = sessionsOf(stub, t).firstOrNull { it.int("id") == call.params[0].toInt() }
                    ?: return@authed error(404, "video session not found")
                ok(obj("video_session" to sessionJson(stub, s)))
            }
        }
        stub.route("POST", "/api/v2/video_sessions") { call ->
            authed(call) { t ->
                val b = call.json
                val patientId = b.int("patient_id") ?: return@authed error(422, "patient_id is required")
                if (HomeRoutes.patient(stub, patientId) == null) return@authed error(422, "unknown patient")
                val startTime = b.str("start_time")
                if (startTime.isNullOrBlank()) return@authed error(422, "start_time is required")
                val s = obj(
                    "id" to stub.newId(), "therapist_id" to t.int("id"), "patient_id" to patientId,
                    "start_time" to isoTime(startTime), "duration" to (b.str("duration")?.toIntOrNull() ?: 40),
                    "validated" to (b.get("validated")?.asBoolean ?: false),
                    "validated_status" to b.int("validated_status"), "comment" to (b.str("comment") ?: ""),
                    "active" to false
                )
                stub.list("video_sessions").add(s)
                ok(obj("success" to true, "video_session" to sessionJson(stub, s)))
            }
        }
        stub.route("PUT", "/api/v2/video_sessions/(\\d+)") { call ->
            authed(call) { t ->
                val s = sessionsOf(stub, t).firstOrNull { it.int("id") == call.params[0].toInt() }
                    ?: return@authed error(404, "video session not found")
                val b = call.json
                b.get("validated")?.let { s.add("validated", it) }
                b.get("validated_status")?.let { s.add("validated_status", it) }
                b.str("start_time")?.let { s.addProperty("start_time", isoTime(it)) }
                b.get("duration")?.let { s.add("duration", it) }
                ok(obj("success" to true, "video_session" to sessionJson(stub, s)))
            }
        }

        // ---- video calls (Zoom) ----
        stub.route("GET", "/api/v2/video/signature") { call ->
            authed(call) { t ->
                ok(obj("success" to true, "signature" to "sdk-signature-${t.int("id")}-${System.currentTimeMillis()}"))
            }
        }
        // The meeting number, the zak and the account id are all made up here from the stub's ids,
        // whereas real ones are issued by Zoom, so Zoom's servers would not accept them for an
        // actual meeting.
        stub.route("GET", "/api/v2/video/start_zoom_meeting") { call ->
            authed(call) { t ->
                val topic = call.query("topic") ?: return@authed error(422, "topic is required")
                val meetingId = (8_000_000_000L + stub.newId()).toString()
                stub.list("zoom_meetings").add(obj("meeting_id" to meetingId, "topic" to topic,
                    "duration" to (call.query("duration")?.toIntOrNull() ?: 60), "host" to t.int("id")))
                ok(obj("success" to true, "zak" to "zak-$meetingId", "meeting_id" to meetingId, "zoom_account_id" to "zoom-${t.int("id")}"))
            }
        }
        stub.route("POST", "/api/v2/video") { call ->
            authed(call) { t ->
                val b = call.json
                val conversationId = b.str("conversation_id") ?: return@authed error(422, "conversation_id is required")
                val p = patientOfConversation(stub, conversationId)
                    ?: return@authed error(422, "unknown conversation")
                val scheduled = b.has("start_time")
                if (scheduled && b.str("start_time").isNullOrBlank()) return@authed error(422, "start_time is required")
                // Joining a meeting that is already under way reports the same call, not a new one.
                calls(stub).firstOrNull { it.str("status") == "STARTED" && it.int("conversation_id") == p.int("conversation_id") &&
                    b.str("meeting_id") != null && it.str("meeting_id") == b.str("meeting_id") }
                    ?.let { return@authed ok(obj("success" to true, "video_call" to callJson(stub, it))) }
                val v = obj(
                    "id" to stub.newId(), "therapist_id" to t.int("id"), "patient_id" to p.int("id"),
                    "conversation_id" to p.int("conversation_id"), "topic" to (b.str("topic") ?: p.str("nickname")),
                    "meeting_id" to b.str("meeting_id"), "meeting_pass" to b.str("meeting_pass"),
                    "duration" to (b.int("duration") ?: 60),
                    "start_time" to (b.str("start_time") ?: iso.format(java.time.ZonedDateTime.now())),
                    "type_of_video_call" to if (scheduled) "scheduled" else "instant",
                    "status" to if (scheduled) "SCHEDULED" else if (b.get("status")?.asBoolean == true) "STARTED" else "FINISHED"
                )
                stub.list("video_calls").add(v)
                ok(obj("success" to true, "video_call" to callJson(stub, v)))
            }
        }
        stub.route("GET", "/api/v2/video/(\\d+)") { call ->
            authed(call) { t ->
                val v = callOf(stub, t, call.params[0]) ?: return@authed error(404, "video call not found")
                ok(obj("video_call" to callJson(stub, v)))
            }
        }
        stub.route("PUT", "/api/v2/video/(\\d+)") { call ->
            authed(call) { t ->
                val v = callOf(stub, t, call.params[0]) ?: return@authed error(404, "video call not found")
                if (v.str("status") == "DELETED") return@authed error(422, "video call was cancelled")
                val b = call.json
                for (k in listOf("topic", "duration", "start_time", "meeting_id", "meeting_pass")) {
                    b.get(k)?.takeIf { !it.isJsonNull }?.let { v.add(k, it) }
                }
                // status: true = the meeting started, false = it ended
                b.get("status")?.let { v.addProperty("status", if (it.asBoolean) "STARTED" else "FINISHED") }
                ok(obj("success" to true, "video_call" to callJson(stub, v)))
            }
        }
        stub.route("DELETE", "/api/v2/video/(\\d+)") { call ->
            authed(call) { t ->
                val v = callOf(stub, t, call.params[0]) ?: return@authed error(404, "video call not found")
                if (v.str("status") == "STARTED") return@authed error(422, "the video call is in progress")
                v.addProperty("status", "DELETED")
                ok(obj("success" to true))
            }
        }
    }

    private val iso = CalendarRoutes.ISO

    /** Start times are kept in the server form; a form's "dd/MM/yyyy HH:mm" text is converted. */
    private fun isoTime(text: String): String = runCatching {
        java.time.LocalDateTime.parse(text, CalendarRoutes.APP)
            .atZone(java.time.ZoneId.systemDefault()).format(iso)
    }.getOrDefault(text)

    private fun sessionsOf(stub: BackendStub, t: JsonObject): List<JsonObject> =
        stub.list("video_sessions").map { it.asJsonObject }.filter { it.int("therapist_id") == t.int("id") }

    private fun calls(stub: BackendStub): List<JsonObject> = stub.list("video_calls").map { it.asJsonObject }

    /**
     * The patient's current call (the newest one scheduled or started in the conversation) as
     * PatientDTO "video" reads it; status true: the call is on (scheduled and not yet ended).
     */
    fun currentCall(stub: BackendStub, patient: JsonObject): JsonObject? {
        val v = calls(stub).lastOrNull {
            it.int("conversation_id") == patient.int("conversation_id") && it.str("status") in setOf("SCHEDULED", "STARTED")
        } ?: return null
        return obj("id" to v.int("id")?.toString(), "start_time" to v.str("start_time"), "meeting_id" to v.str("meeting_id"),
            "meeting_pass" to v.str("meeting_pass"), "type_of_video_call" to (v.str("type_of_video_call") ?: "scheduled"),
            "status" to true)
    }

    private fun callOf(stub: BackendStub, t: JsonObject, id: String): JsonObject? =
        stub.list("video_calls").map { it.asJsonObject }
            .firstOrNull { it.int("id") == id.toInt() && it.int("therapist_id") == t.int("id") }

    /** The chat passes either the conversation's id or the patient's id. */
    private fun patientOfConversation(stub: BackendStub, id: String): JsonObject? {
        val n = id.toIntOrNull() ?: return null
        return ChatRoutes.patientOf(stub, n) ?: HomeRoutes.patient(stub, n)
    }

    private fun sessionJson(stub: BackendStub, s: JsonObject): JsonObject {
        val p = HomeRoutes.patient(stub, s.int("patient_id"))
        val o = s.deepCopy()
        o.addProperty("nickname", p?.str("nickname"))
        o.addProperty("conversation_id", p?.int("conversation_id"))
        return o
    }

    private fun callJson(stub: BackendStub, v: JsonObject): JsonObject {
        val o = v.deepCopy()
        o.addProperty("nickname", HomeRoutes.patient(stub, v.int("patient_id"))?.str("nickname"))
        return o
    }
}
