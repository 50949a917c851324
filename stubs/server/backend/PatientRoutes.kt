// Part of the backend stand-in (see BackendStub.kt): this area's endpoints on the in-memory server.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID

/**
 * The patient area's endpoints (the patient lists are the home area's): one patient's profile, the
 * broadcast itself (one message into each chosen patient's conversation, in stub.list("messages"))
 * and the onboarding / cancellation survey answers.
 */
object PatientRoutes {
    fun register(stub: BackendStub) {
        stub.route("GET", "/api/v3/therapists/users/(\\d+)") { call ->
            BackendStub.authed(call) { _ ->
                val patient = HomeRoutes.patient(stub, call.params[0].toInt())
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
                val sentAt = HomeRoutes.now()
                for (p in targets) {
                    val m = ChatRoutes.store(stub, p.int("conversation_id")!!, therapist.int("id")!!, 0, UUID.randomUUID().toString(), sentAt)
                    m.addProperty("body", body)
                    m.addProperty("patient_id", p.int("id"))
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

    /** A patient as the home list shows it (HomeRoutes.patientJson), with its profile (patient_profiles). */
    fun patientJson(stub: BackendStub, p: JsonObject): JsonObject {
        val json = HomeRoutes.patientJson(stub, p)
        val profile = stub.list("patient_profiles").map { it.asJsonObject }.firstOrNull { it.int("patient_id") == p.int("id") }
            ?: return json
        for (key in listOf("birthday", "nationality", "therapy_start_date", "active_until", "plan", "plan_name",
                "enable_journeys", "enable_survey_scores", "video_sessions_record")) {
            profile.get(key)?.takeIf { !it.isJsonNull }?.let { json.add(key, it) }
        }
        json.add("notes", JsonArray())
        return json
    }
}
