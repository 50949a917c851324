// Part of the backend stand-in (see BackendStub.kt): this area's endpoints on the in-memory server.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * The calendar area's endpoints. Events live in db "video_events"; each is a one-hour block of two
 * half-hour slots (id_start, id_end). An event without a patient is an "available" slot, which a
 * session may replace; an event with a patient makes its hour taken.
 */
object CalendarRoutes {
    internal val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    internal val APP = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")
    private val TYPES = listOf("regular", "trial", "couple")

    /** Reads the app's two forms: "dd/MM/yyyy HH:mm" (device time) and ISO with offset. */
    fun parse(s: String?): ZonedDateTime? {
        if (s.isNullOrBlank()) return null
        runCatching { return LocalDateTime.parse(s, APP).atZone(ZoneId.systemDefault()) }
        runCatching { return OffsetDateTime.parse(s, ISO).atZoneSameInstant(ZoneId.systemDefault()) }
        return runCatching { OffsetDateTime.parse(s).atZoneSameInstant(ZoneId.systemDefault()) }.getOrNull()
    }

    fun iso(t: ZonedDateTime): String = ISO.format(t)

    private fun events(stub: BackendStub, therapist: JsonObject): List<JsonObject> =
        stub.list("video_events").map { it.asJsonObject }.filter { it.int("therapist_id") == therapist.int("id") }

    private fun start(e: JsonObject) = parse(e.str("start_time"))!!
    private fun end(e: JsonObject) = parse(e.str("time_end"))!!

    private fun overlapping(stub: BackendStub, therapist: JsonObject, from: ZonedDateTime, to: ZonedDateTime, except: Int?) =
        events(stub, therapist).filter { it.int("id_start") != except && start(it).isBefore(to) && end(it).isAfter(from) }

    /** Builds an event as the app reads it (VideoEventDTO). */
    fun event(stub: BackendStub, therapistId: Int, from: ZonedDateTime, to: ZonedDateTime, patientId: Int?, type: Int): JsonObject {
        val patient = HomeRoutes.patient(stub, patientId)
        val idStart = stub.newId()
        return obj(
            "id_start" to idStart, "id_end" to idStart + 1, "therapist_id" to therapistId,
            "patient_id" to patient?.int("id"), "nickname" to patient?.str("nickname"),
            "start_time" to iso(from), "time_end" to iso(to),
            "type_of_event" to TYPES.getOrElse(type) { TYPES[0] }, "type_of_event_enum" to type.toString(),
            "status" to "ACTIVE"
        )
    }

    private fun result(success: Boolean, events: List<JsonObject> = emptyList(), errors: String? = null): JsonObject {
        return obj("success" to success, "video_events" to array(events), "errors" to errors)
    }

    /** The patients a session or event can be booked for: {"patients": [{id, nickname, plan_type}]}. */
    fun activePatients(stub: BackendStub): JsonObject {
        val patients = JsonArray()
        stub.list("patients").map { it.asJsonObject }.filter { it.get("active")?.asBoolean != false }.forEach {
            patients.add(obj("id" to it.int("id"), "nickname" to it.str("nickname"), "plan_type" to it.str("plan_type")))
        }
        return obj("patients" to patients)
    }

    fun register(stub: BackendStub) {
        stub.route("GET", "/api/v2/video_events/active_patients") { call ->
            BackendStub.authed(call) { _ -> BackendStub.ok(activePatients(stub)) }
        }

        stub.route("GET", "/api/v2/video_events/verify_slot") { call ->
            BackendStub.authed(call) { therapist ->
                val from = parse(call.query("start_time")) ?: return@authed BackendStub.error(422, "start_time missing")
                val to = parse(call.query("time_end")) ?: from.plusHours(1)
                if (!to.isAfter(from)) return@authed BackendStub.error(422, "time_end must be after start_time")
                val clashes = overlapping(stub, therapist, from, to, null)
                val taken = clashes.firstOrNull { it.int("patient_id") != null }
                val free = clashes.firstOrNull { it.int("patient_id") == null }
                BackendStub.ok(obj(
                    "success" to true, "available" to (taken == null),
                    "id_start" to (free?.int("id_start") ?: -1), "id_end" to (free?.int("id_end") ?: -1),
                    "errors" to (if (taken != null) "The slot is already taken" else null)
                ))
            }
        }

        stub.route("GET", "/api/v2/video_events") { call ->
            BackendStub.authed(call) { therapist ->
                val from = parse(call.query("start_time"))
                val to = parse(call.query("time_end"))
                val list = events(stub, therapist)
                    .filter { (from == null || !start(it).isBefore(from)) && (to == null || !start(it).isAfter(to)) }
                    .sortedBy { start(it) }
                BackendStub.ok(result(true, list))
            }
        }

        stub.route("POST", "/api/v2/video_events") { call ->
            BackendStub.authed(call) { therapist ->
                val body = call.json
                val from = parse(body.str("start_time")) ?: return@authed BackendStub.error(422, "start_time missing")
                val to = parse(body.str("time_end")) ?: from.plusHours(1)
                if (!to.isAfter(from)) return@authed BackendStub.error(422, "time_end must be after start_time")
                if (overlapping(stub, therapist, from, to, null).isNotEmpty())
                    return@authed BackendStub.ok(result(false, errors = "The slot is already taken"))
                val created = event(stub, therapist.int("id")!!, from, to, body.int("patient_id"), body.int("type_of_event") ?: 0)
                stub.list("video_events").add(created)
                BackendStub.ok(result(true, listOf(created)))
            }
        }

        stub.route("PUT", "/api/v2/video_events/(\\d+)") { call ->
            BackendStub.authed(call) { therapist ->
                val id = call.params[0].toInt()
                val e = events(stub, therapist).firstOrNull { it.int("id_start") == id }
                    ?: return@authed BackendStub.error(404, "event not found")
                val body = call.json
                val from = parse(body.str("start_time")) ?: start(e)
                val to = from.plusSeconds(java.time.Duration.between(start(e), end(e)).seconds)
                // Another event in the target hour: not updated in place (the app then verifies the slot).
                if (overlapping(stub, therapist, from, to, id).isNotEmpty())
                    return@authed BackendStub.ok(result(false))
                e.addProperty("start_time", iso(from))
                e.addProperty("time_end", iso(to))
                body.int("type_of_event")?.let {
                    e.addProperty("type_of_event", TYPES.getOrElse(it) { TYPES[0] })
                    e.addProperty("type_of_event_enum", it.toString())
                }
                BackendStub.ok(result(true, listOf(e)))
            }
        }

        stub.route("DELETE", "/api/v2/video_events/(\\d+)") { call ->
            BackendStub.authed(call) { therapist ->
                val id = call.params[0].toInt()
                val list = stub.list("video_events")
                val e = list.firstOrNull { val o = it.asJsonObject; o.int("id_start") == id && o.int("therapist_id") == therapist.int("id") }
                    ?: return@authed BackendStub.error(404, "event not found")
                list.remove(e)
                BackendStub.ok(obj("success" to "true"))
            }
        }
    }
}
