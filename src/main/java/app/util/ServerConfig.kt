package app.util

object ServerConfig {
    /**
     * Assigned in init, so reads never find it uninitialised.
     */
    lateinit var SERVICES_URL: String

    init {
        SERVICES_URL = "https://services.example"
    }
}
