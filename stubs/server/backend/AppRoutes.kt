// Part of the backend stand-in (see BackendStub.kt): this area's endpoints on the in-memory server.
package backend

/** Start-up settings: the minimum app version and the languages offered. */
object AppRoutes {
    fun register(stub: BackendStub) {
        stub.route("GET", "/api/v2/startup_settings") { _ -> BackendStub.ok(stub.db.getAsJsonObject("startup_settings")) }
    }
}
