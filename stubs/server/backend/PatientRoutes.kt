package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * The patient area's endpoints: patient lists for the broadcast picker, one patient's profile, the
 * broadcast itself (one message into each chosen patient's conversation, in stub.list("messages"))
 * and the onboarding / cancellation survey answers.
 */
object PatientRoutes {
    private const val PAGE_SIZE = 10

    fun register(stub: BackendStub) {
        // Home registers its own active/inactive lists first; these answer only where it has none.
        stub.route("GET", "/api/v3/therapists/users/active_patients") { call ->
            BackendStub.authed(call) { _ -> BackendStub.ok(page(stub, call) { it.get("active")?.asBoolean == true }) }
        }
        stub.route("GET", "/api/v3/therapists/users/inactive_patients") { call ->
            BackendStub.authed(call) { _ -> BackendStub.ok(page(stub, call) { it.get("active")?.asBoolean != true }) }
        }
        stub.route("GET", "/api/v3/therapists/users/all_patients") { call ->
            BackendStub.authed(call) { _ -> BackendStub.ok(page(stub, call) { true }) }
        }

        stub.route("GET", "/api/v3/therapists/users/(\\d+)") { call ->
            BackendStub.authed(call) { _ ->
                val patient = patients(stub).firstOrNull { it.int("id") == call.params[0].toInt() }
                    ?: return@authed BackendStub.error(404, "patient not found")
                BackendStub.ok(patientJson(stub, patient))
            }
        }

        stub.route("POST", "/api/v3/therapists/messages/send_multiple_messages") { call ->
            BackendStub.authed(call) { therapist ->
                val body = call.json.str("body")
                if (body.isNullOrBlank()) return@authed BackendStub.error(422, "the message is empty")
                val ids = call.json.get("ids")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asInt }
                val group = call.json.str("patients")
                val targets = patients(stub).filter { p ->
                    when {
                        ids != null -> p.int("id") in ids
                        group == "active" -> p.get("active")?.asBoolean == true
                        group == "inactive" -> p.get("active")?.asBoolean != true
                        group == "all" -> true
                        else -> false
                    }
                }
                if (targets.isEmpty()) return@authed BackendStub.error(422, "no recipients")
                val messages = stub.list("messages")
                for (p in targets) {
                    messages.add(obj(
                        "id" to stub.newId(),
                        "uuid" to UUID.randomUUID().toString(),
                        "conversation_id" to p.int("conversation_id"),
                        "patient_id" to p.int("id"),
                        "user_id" to therapist.int("id").toString(),
                        "body" to body,
                        "layout" to 0,
                        "created_at" to now()
                    ))
                }
                BackendStub.ok(obj("success" to true, "error" to null))
            }
        }

        stub.route("GET", "/api/v2/survey") { call ->
            BackendStub.authed(call) { _ ->
                val id = call.query("id")?.toIntOrNull()
                val survey = stub.list("survey_answers").map { it.asJsonObject }.firstOrNull { it.int("patient_id") == id }
                BackendStub.ok(obj(
                    "answers" to (survey?.getAsJsonArray("answers") ?: JsonArray()),
                    "survey_onboard_message" to (survey?.getAsJsonArray("survey_onboard_message") ?: JsonArray())
                ))
            }
        }

        stub.route("GET", "/api/v2/secondary_answers") { call ->
            BackendStub.authed(call) { _ ->
                val id = call.query("id")?.toIntOrNull()
                val name = call.query("name")
                val survey = stub.list("secondary_answers").map { it.asJsonObject }
                    .firstOrNull { it.int("patient_id") == id && it.str("name") == name }
                BackendStub.ok(obj("answers" to (survey?.getAsJsonArray("answers") ?: JsonArray()), "error" to null))
            }
        }
    }

    private fun patients(stub: BackendStub): List<JsonObject> = stub.list("patients").map { it.asJsonObject }

    /** One page (10 a page, from 1) of the patients that pass [filter] and whose name holds ?name. */
    private fun page(stub: BackendStub, call: Call, filter: (JsonObject) -> Boolean): JsonObject {
        val name = call.query("name")?.trim()?.lowercase()
        val page = (call.query("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val matching = patients(stub).filter(filter).filter { p ->
            name.isNullOrEmpty() || (p.str("nickname") ?: "").lowercase().contains(name)
        }
        val list = JsonArray()
        matching.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).forEach { list.add(patientJson(stub, it)) }
        val planTypes = JsonObject()
        patients(stub).mapNotNull { it.str("plan_type") }.distinct().forEach { planTypes.addProperty(it, it) }
        return obj("patients" to list, "plan_types" to planTypes)
    }

    /** A seeded patient as the app's PatientDTO reads it, with its profile and last message. */
    fun patientJson(stub: BackendStub, p: JsonObject): JsonObject {
        val id = p.int("id")
        val profile = stub.list("patient_profiles").map { it.asJsonObject }.firstOrNull { it.int("patient_id") == id }
            ?: JsonObject()
        val conversationId = p.int("conversation_id")
        val last = stub.list("messages").map { it.asJsonObject }.lastOrNull { it.int("conversation_id") == conversationId }
        val json = obj(
            "id" to id,
            "nickname" to p.str("nickname"),
            "state" to false,
            "plan_type" to p.str("plan_type"),
            "birthday" to profile.str("birthday"),
            "nationality" to profile.str("nationality"),
            "therapy_start_date" to profile.str("therapy_start_date"),
            "enable_journeys" to (profile.get("enable_journeys")?.asBoolean ?: false),
            "enable_survey_scores" to (profile.get("enable_survey_scores")?.asBoolean ?: false),
            "notes" to JsonArray(),
            "active_until" to (profile.str("active_until")
                ?: if (p.get("active")?.asBoolean == true) "2099-12-31T23:59:59.000+0000" else "2000-01-01T00:00:00.000+0000"),
            "unread_messages_size" to 0,
            "plan_name" to profile.str("plan_name"),
            "plan" to profile.str("plan"),
            "conversation_with_therapist" to obj(
                "id" to conversationId?.toString(),
                "last_message_body" to last?.str("body"),
                "last_message_received_on" to last?.str("created_at")
            )
        )
        profile.get("video_sessions_record")?.takeIf { it.isJsonObject }?.let { json.add("video_sessions_record", it) }
        return json
    }

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
}
