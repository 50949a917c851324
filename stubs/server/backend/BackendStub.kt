// Stand-in for the service's backend (no server can be had here): an in-memory REST + ActionCable server
// on 127.0.0.1, seeded from stubs/server/seed.json. Each area registers its endpoints in its own *Routes.kt.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.io.File
import java.net.InetAddress

/** One request as the route handlers see it. */
class Call(val request: RecordedRequest, val params: List<String>, val stub: BackendStub) {
    val path: String = request.path ?: "/"
    val url = ("http://127.0.0.1" + path).toHttpUrl()
    fun query(name: String): String? = url.queryParameter(name)
    val bodyText: String by lazy { request.body.clone().readUtf8() }
    val json: JsonObject by lazy {
        runCatching { JsonParser.parseString(bodyText).asJsonObject }.getOrElse { JsonObject() }
    }
    fun header(name: String): String? = request.getHeader(name)

    /** The therapist whose e-mail and token the request carries, or null. */
    val therapist: JsonObject?
        get() = stub.users().firstOrNull {
            it.str("email") == header("X-User-Email") && it.str("token") != null && it.str("token") == header("X-User-Token")
        }
}

class Route(val method: String, val pattern: Regex, val handler: (Call) -> MockResponse)

class BackendStub {
    val db: JsonObject = JsonParser.parseString(File(seedPath()).readText()).asJsonObject
    private val routes = mutableListOf<Route>()
    val server = MockWebServer()
    val requests = mutableListOf<String>()
    private var nextId = 1000
    /** While set, the server refuses every request (503), as when it is down. */
    @Volatile var refusing = false

    init {
        AppRoutes.register(this)
        IdentityRoutes.register(this)
        HomeRoutes.register(this)
        ChatRoutes.register(this)
        ContentRoutes.register(this)
        PatientRoutes.register(this)
        CalendarRoutes.register(this)
        VideoRoutes.register(this)
        JournalRoutes.register(this)
    }

    fun route(method: String, pattern: String, handler: (Call) -> MockResponse) {
        routes.add(Route(method, Regex(pattern), handler))
    }

    fun newId(): Int = nextId++

    fun users(): List<JsonObject> = db.getAsJsonArray("therapists").map { it.asJsonObject }
    fun list(name: String): JsonArray = db.getAsJsonArray(name) ?: JsonArray().also { db.add(name, it) }

    /** Starts on 127.0.0.1 with a free port and returns the base URL ("http://127.0.0.1:PORT/"). */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@BackendStub) { handle(request) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return "http://127.0.0.1:${server.port}/"
    }

    fun shutdown() = server.shutdown()

    private fun handle(request: RecordedRequest): MockResponse {
        val path = (request.path ?: "/").substringBefore('?')
        requests.add("${request.method} ${request.path}")
        if (refusing) return error(503, "unavailable")
        for (r in routes) {
            if (r.method != request.method) continue
            val m = r.pattern.matchEntire(path) ?: continue
            return r.handler(Call(request, m.groupValues.drop(1), this))
        }
        return error(404, "not found: ${request.method} $path")
    }

    companion object {
        fun seedPath(): String = listOf("stubs/server/seed.json", "../stubs/server/seed.json").first { File(it).exists() }

        fun ok(body: JsonElement): MockResponse =
            MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json").setBody(body.toString())

        fun ok(body: String): MockResponse = ok(JsonParser.parseString(body))

        fun error(code: Int, message: String): MockResponse {
            val json = JsonObject()
            json.addProperty("success", false)
            json.addProperty("error", message)
            val errors = JsonArray()
            errors.add(message)
            json.add("errors", errors)
            return ok(json).setResponseCode(code)
        }

        /** 401 unless the request carries a valid therapist token. */
        fun authed(call: Call, handler: (JsonObject) -> MockResponse): MockResponse {
            val t = call.therapist ?: return error(401, "unauthorized")
            return handler(t)
        }
    }
}

fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString
fun JsonObject.int(name: String): Int? = get(name)?.takeIf { !it.isJsonNull }?.asInt
fun obj(vararg pairs: Pair<String, Any?>): JsonObject {
    val o = JsonObject()
    for ((k, v) in pairs) when (v) {
        null -> o.add(k, com.google.gson.JsonNull.INSTANCE)
        is JsonElement -> o.add(k, v)
        is Number -> o.addProperty(k, v)
        is Boolean -> o.addProperty(k, v)
        else -> o.addProperty(k, v.toString())
    }
    return o
}
fun array(items: List<JsonObject>) = JsonArray().also { a -> items.forEach { a.add(it) } }
