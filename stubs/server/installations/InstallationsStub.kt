// Stand-in for the Firebase Installations server (firebaseinstallations.googleapis.com cannot be had here): an
// in-memory server on 127.0.0.1 that answers the SDK's create-installation, generate-auth-token and delete calls with
// installations and tokens it makes and keeps. One per test run, like the one real server a device talks to.
package installations

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.util.UUID
import java.util.zip.GZIPInputStream

object InstallationsStub {
    private const val EXPIRES_IN = "604800s"
    /** fid -> {"refreshToken", "authToken"} of every installation created here. */
    val installations = mutableMapOf<String, JsonObject>()
    private var server: MockWebServer? = null

    /** Starts once on 127.0.0.1 with a free port and returns the base URL ("http://127.0.0.1:PORT/"). */
    @Synchronized
    fun start(): String {
        val s = server ?: MockWebServer().also {
            it.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = synchronized(InstallationsStub) { handle(request) }
            }
            it.start(InetAddress.getByName("127.0.0.1"), 0)
            server = it
        }
        return "http://127.0.0.1:${s.port}/"
    }

    private fun handle(request: RecordedRequest): MockResponse {
        val path = (request.path ?: "/").substringBefore('?')
        // Any non-empty x-goog-api-key is accepted and the project in the path is never checked,
        // whereas the real Installations server rejects a key that is not valid for that project.
        if (request.getHeader("x-goog-api-key").isNullOrEmpty()) return error(403, "API key missing")
        Regex("/v1/projects/([^/]+)/installations").matchEntire(path)?.takeIf { request.method == "POST" }?.let {
            val body = JsonParser.parseString(GZIPInputStream(request.body.inputStream()).reader().readText()).asJsonObject
            // When the fid is missing or already taken, a UUID is generated instead, which is not
            // the 22-character form of the fids the real server issues.
            val fid = body.get("fid")?.asString?.takeIf { f -> f !in installations } ?: UUID.randomUUID().toString()
            val entry = JsonObject()
            entry.addProperty("refreshToken", "refresh-" + UUID.randomUUID())
            entry.addProperty("authToken", "fis-" + UUID.randomUUID())
            installations[fid] = entry
            val response = JsonObject()
            response.addProperty("name", "projects/${it.groupValues[1]}/installations/$fid")
            response.addProperty("fid", fid)
            response.addProperty("refreshToken", entry.get("refreshToken").asString)
            response.add("authToken", tokenJson(entry))
            return ok(response)
        }
        val m = Regex("/v1/projects/([^/]+)/installations/([^/]+?)(/authTokens:generate)?").matchEntire(path)
            ?: return error(404, "not found")
        val entry = installations[m.groupValues[2]]
        if (entry == null || request.getHeader("Authorization") != "FIS_v2 " + entry.get("refreshToken").asString) {
            return error(401, "unknown installation or refresh token")
        }
        return when {
            request.method == "POST" && m.groupValues[3].isNotEmpty() -> {
                entry.addProperty("authToken", "fis-" + UUID.randomUUID())
                ok(tokenJson(entry))
            }
            request.method == "DELETE" -> {
                installations.remove(m.groupValues[2])
                ok(JsonObject())
            }
            else -> error(404, "not found")
        }
    }

    private fun tokenJson(entry: JsonObject): JsonObject {
        val token = JsonObject()
        token.addProperty("token", entry.get("authToken").asString)
        token.addProperty("expiresIn", EXPIRES_IN)
        return token
    }

    private fun ok(body: JsonObject) =
        MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json").setBody(body.toString())

    private fun error(code: Int, message: String) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody("{\"error\":{\"code\":$code,\"message\":\"$message\"}}")
}
