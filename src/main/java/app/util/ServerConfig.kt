/*
 * Holds the services base URL, set in the initializer and readable directly or through servicesUrl
 * and baseUrl.
 */
package app.util

object ServerConfig {
    lateinit var SERVICES_URL: String

    init {
        SERVICES_URL = "https://services.example"
    }

    val instance: ServerConfig get() = this

    val servicesUrl: String get() = SERVICES_URL

    fun baseUrl(): String = SERVICES_URL
}
