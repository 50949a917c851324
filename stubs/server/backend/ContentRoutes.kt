// Part of the backend stand-in (see BackendStub.kt): this area's endpoints on the in-memory server.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

/**
 * The content area's endpoints: message search and "go to" in a conversation, the favourites list
 * (favourites are set and removed through the chat area's POST/DELETE /api/v2/favorites), and the
 * tools library (db "tools": podcasts, exercises and pills, each with a locale). Media and web pages
 * the tools point at are served from db "pages" at /pages/{name}; relative URLs in the seed are
 * answered as absolute ones on this server.
 */
object ContentRoutes {
    const val FAVORITES_PAGE_SIZE = 25
    const val TOOLS_PAGE_SIZE = 10
    private val KINDS = mapOf(1 to "podcasts", 2 to "exercises", 3 to "pills")

    fun register(stub: BackendStub) {
        stub.route("GET", "/api/v3/therapists/conversations/(\\d+)/search_messages") { call ->
            BackendStub.authed(call) { _ ->
                val text = call.query("string")?.trim().orEmpty()
                val found = JsonArray()
                if (text.isNotEmpty()) {
                    ChatRoutes.messages(stub, call.params[0].toInt())
                        .filter { it.get("deleted")?.asBoolean != true && (it.str("body") ?: "").contains(text, ignoreCase = true) }
                        .forEach { found.add(it) }
                }
                BackendStub.ok(obj("messages" to found))
            }
        }
        // Pages count from the newest, ChatRoutes.PAGE_SIZE a page: the app holds pages 1..page and
        // gets the older ones up to the page that holds message_id, oldest first.
        stub.route("GET", "/api/v3/therapists/conversations/(\\d+)/load_messages_to_original") { call ->
            BackendStub.authed(call) { _ ->
                val all = ChatRoutes.messages(stub, call.params[0].toInt())
                val index = all.indexOfFirst { it.str("id") == call.query("message_id") }
                if (index < 0) return@authed BackendStub.error(404, "message not found")
                val loaded = maxOf(call.query("page")?.toIntOrNull() ?: 0, 0)
                val target = (all.size - 1 - index) / ChatRoutes.PAGE_SIZE + 1
                val messages = JsonArray()
                if (target > loaded) {
                    val from = maxOf(0, all.size - target * ChatRoutes.PAGE_SIZE)
                    val to = all.size - loaded * ChatRoutes.PAGE_SIZE
                    all.subList(from, to).forEach { messages.add(it) }
                }
                BackendStub.ok(obj("messages" to messages, "page" to maxOf(target, loaded)))
            }
        }
        // Page 1 is the newest FAVORITES_PAGE_SIZE favourites, page 2 the ones before; oldest first.
        stub.route("GET", "/api/v2/favorites") { call ->
            BackendStub.authed(call) { _ ->
                val conversationId = call.query("id")?.toIntOrNull() ?: return@authed BackendStub.error(422, "id")
                val page = maxOf(call.query("page")?.toIntOrNull() ?: 1, 1)
                val favorites = ChatRoutes.messages(stub, conversationId).filter { it.get("is_favorite")?.asBoolean == true }
                BackendStub.ok(obj("messages" to ChatRoutes.newestPage(favorites, page, FAVORITES_PAGE_SIZE)))
            }
        }
        stub.route("GET", "/api/v3/therapists/tools") { call ->
            BackendStub.authed(call) { _ ->
                val type = call.query("type_of_exercise")?.toIntOrNull()
                val page = maxOf(call.query("page")?.toIntOrNull() ?: 1, 1)
                val locale = call.query("locale")
                val result = JsonObject()
                var total = 0
                for ((code, kind) in KINDS) {
                    val items = tools(stub, kind).filter { locale == null || it.str("locale") == locale }
                    val chosen = if (type == null || type == code) items else emptyList()
                    total += chosen.size
                    val pageItems = JsonArray()
                    chosen.drop((page - 1) * TOOLS_PAGE_SIZE).take(TOOLS_PAGE_SIZE).forEach { pageItems.add(absolute(stub, it)) }
                    result.add(kind, pageItems)
                }
                BackendStub.ok(obj("total_count" to total, "tools" to result))
            }
        }
        for ((kind, key) in listOf("podcasts" to "podcast", "exercises" to "exercise", "pills" to "pill")) {
            stub.route("GET", "/api/v3/therapists/tools/$kind/(\\d+)") { call ->
                BackendStub.authed(call) { _ ->
                    val tool = tool(stub, kind, call.params[0], call.query("locale"))
                        ?: return@authed BackendStub.error(404, "$key not found")
                    BackendStub.ok(obj(key to tool))
                }
            }
        }
        stub.route("GET", "/pages/(.+)") { call ->
            val page = stub.db.getAsJsonObject("pages")?.get(call.params[0])?.asJsonObject
                ?: return@route BackendStub.error(404, "no such page")
            MockResponse().setResponseCode(200).setHeader("Content-Type", page.str("type") ?: "text/html")
                .setBody(page.str("body") ?: "")
        }
    }

    fun tools(stub: BackendStub, kind: String): List<JsonObject> =
        stub.db.getAsJsonObject("tools")?.getAsJsonArray(kind)?.map { it.asJsonObject } ?: emptyList()

    /** The tool [id] of [kind] ("podcasts", ...) in [locale], else in its first locale; null when there is none. */
    fun tool(stub: BackendStub, kind: String, id: String, locale: String?): JsonObject? {
        val matches = tools(stub, kind).filter { it.str("id") == id }
        return (matches.firstOrNull { locale == null || it.str("locale") == locale } ?: matches.firstOrNull())?.let { absolute(stub, it) }
    }

    /** A copy of [tool] whose "/pages/..." URLs point at this server. */
    private fun absolute(stub: BackendStub, tool: JsonObject): JsonObject {
        val copy = tool.deepCopy()
        for ((name, value) in tool.entrySet()) {
            if (value.isJsonPrimitive && value.asString.startsWith("/pages/"))
                copy.addProperty(name, "http://127.0.0.1:${stub.server.port}${value.asString}")
        }
        return copy
    }
}
