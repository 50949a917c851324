/*
 * Builds a new OkHttp client and Retrofit instance on every call, with Gson converting bodies. The
 * authenticated variant adds an interceptor that sets the token and e-mail headers on each
 * outgoing request.
 */
package network

import app.util.ServerConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/** Builds the Retrofit clients; an authenticated one sends the stored token and e-mail on every request. */
object RetrofitClients {

    fun getClient(withAuth: Boolean, token: String?, userName: String?, baseUrl: String?): Retrofit {
        val http = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
        if (withAuth) {
            // A null token or user name is sent as an empty header value, not left out.
            http.addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("X-User-Token", token ?: "")
                        .header("X-User-Email", userName ?: "")
                        .build()
                )
            }
        }
        // Falls back to the configured server URL. A trailing slash is added because Retrofit
        // rejects a base URL without one, e.g. host/api becomes host/api/.
        val url = baseUrl ?: ServerConfig.baseUrl()
        return Retrofit.Builder()
            .baseUrl(if (url.endsWith("/")) url else "$url/")
            .client(http.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
