// Part of the backend stand-in (see BackendStub.kt): this area's endpoints on the in-memory server.
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockResponse

/**
 * The identity area's endpoints: log in and out, my user, unlock, lost and reset password, update
 * my user (password, locale) and the push device token.
 *
 * State on the therapist objects of db "therapists": "token" (set by sign_in, cleared by
 * sign_out), "failed_attempts" and "locked" (five wrong passwords lock the account and set an
 * "unlock_token"), "reset_password_token" (set by the lost-password request), "timezone".
 * Device tokens go to db "devices" ({therapist_id, token}).
 */
object IdentityRoutes {

    private const val MAX_ATTEMPTS = 5

    fun register(stub: BackendStub) {

        stub.route("POST", "/api/v2/users/sign_in") { call ->
            val body = call.json.getAsJsonObject("user") ?: JsonObject()
            val therapist = stub.users().firstOrNull { it.str("email").equals(body.str("email"), ignoreCase = true) }
            when {
                therapist == null -> BackendStub.error(401, "Invalid e-mail or password.")
                therapist.get("locked")?.asBoolean == true -> BackendStub.error(401, "Your account is locked.")
                therapist.str("password") != body.str("password") -> {
                    val attempts = (therapist.int("failed_attempts") ?: 0) + 1
                    therapist.addProperty("failed_attempts", attempts)
                    if (attempts >= MAX_ATTEMPTS) {
                        therapist.addProperty("locked", true)
                        therapist.addProperty("unlock_token", "unlock-" + stub.newId())
                    }
                    BackendStub.error(401, "Invalid e-mail or password.")
                }
                else -> {
                    val token = "token-" + stub.newId()
                    therapist.addProperty("token", token)
                    therapist.addProperty("failed_attempts", 0)
                    BackendStub.ok(obj("success" to true, "data" to obj("auth_token" to token), "error" to null))
                }
            }
        }

        stub.route("DELETE", "/api/v2/users/sign_out") { call ->
            BackendStub.authed(call) { therapist ->
                therapist.add("token", com.google.gson.JsonNull.INSTANCE)
                BackendStub.ok(obj("success" to true))
            }
        }

        stub.route("GET", "/api/v2/users/me") { call ->
            BackendStub.authed(call) { therapist ->
                call.query("timezone")?.let { therapist.addProperty("timezone", it) }
                BackendStub.ok(obj("user" to userJson(therapist)))
            }
        }

        stub.route("GET", "/api/v2/users/unlock") { call ->
            val token = call.query("unlock_token")
            val therapist = stub.users().firstOrNull { token != null && it.str("unlock_token") == token }
            if (therapist == null) {
                BackendStub.error(404, "The unlock link is not valid.")
            } else {
                therapist.addProperty("locked", false)
                therapist.addProperty("failed_attempts", 0)
                therapist.remove("unlock_token")
                BackendStub.ok(obj("success" to true))
            }
        }

        stub.route("POST", "/api/v2/users/password") { call ->
            val email = call.json.str("email")
            val therapist = stub.users().firstOrNull { it.str("email").equals(email, ignoreCase = true) }
            if (therapist == null) {
                BackendStub.error(404, "E-mail not found.")
            } else {
                therapist.addProperty("reset_password_token", "reset-" + stub.newId())
                BackendStub.ok(obj("success" to true))
            }
        }

        stub.route("PUT", "/api/v2/users/password") { call ->
            val token = call.json.str("token")
            val password = call.json.str("password")
            val therapist = stub.users().firstOrNull { token != null && it.str("reset_password_token") == token }
            when {
                therapist == null -> BackendStub.error(404, "The reset link is not valid.")
                password == null || password.length < 8 -> BackendStub.error(422, "The password is too short.")
                password != call.json.str("passwordConfirmation") -> BackendStub.error(422, "The passwords do not match.")
                else -> {
                    therapist.addProperty("password", password)
                    therapist.remove("reset_password_token")
                    therapist.addProperty("locked", false)
                    therapist.addProperty("failed_attempts", 0)
                    BackendStub.ok(obj("success" to true))
                }
            }
        }

        stub.route("PUT", "/api/v2/users/(\\d+)") { call ->
            BackendStub.authed(call) { therapist ->
                val body = call.json
                when {
                    therapist.int("id") != call.params[0].toInt() -> BackendStub.error(403, "forbidden")
                    body.str("password") != null && body.str("current_password") != therapist.str("password") ->
                        fieldErrors("base", "The current password is not correct.")
                    body.str("password") != null && body.str("password") != body.str("password_confirmation") ->
                        fieldErrors("password", "does not match the confirmation.")
                    body.str("password") != null && body.str("password")!!.length < 8 ->
                        fieldErrors("password", "is too short (minimum is 8 characters).")
                    else -> {
                        body.str("password")?.let { therapist.addProperty("password", it) }
                        for (field in listOf("email", "nickname", "locale")) {
                            body.str(field)?.let { therapist.addProperty(field, it) }
                        }
                        BackendStub.ok(userJson(therapist))
                    }
                }
            }
        }

        stub.route("POST", "/api/v1/devices") { call ->
            BackendStub.authed(call) { therapist ->
                // The app sends the token as a bare JSON string.
                val token = runCatching { JsonParser.parseString(call.bodyText).asString }.getOrElse { call.bodyText }
                val devices = stub.list("devices")
                devices.removeAll { it.asJsonObject.str("token") == token }
                devices.add(obj("therapist_id" to therapist.int("id"), "token" to token))
                BackendStub.ok(obj("success" to true))
            }
        }
    }

    /** The therapist as the app's UserDTO reads it. */
    fun userJson(therapist: JsonObject): JsonObject = obj(
        "id" to therapist.int("id"),
        "email" to therapist.str("email"),
        "nickname" to therapist.str("nickname"),
        "name" to therapist.str("name"),
        "surname" to therapist.str("surname"),
        "locale" to therapist.str("locale"),
        "videocall_enabled" to (therapist.get("video_call_enabled")?.asBoolean ?: false),
        "action_cable_token" to therapist.str("action_cable_token")
    )

    /** A 422 whose "error" holds {"errors": {field: [message]}}, as the change-password screen parses it. */
    private fun fieldErrors(field: String, message: String): MockResponse {
        val messages = com.google.gson.JsonArray()
        messages.add(message)
        val errors = JsonObject()
        errors.add(field, messages)
        val body = obj("success" to false, "error" to obj("errors" to errors))
        return BackendStub.ok(body).setResponseCode(422)
    }
}
