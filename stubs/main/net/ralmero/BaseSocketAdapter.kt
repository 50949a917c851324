// Stand-in for the HTTP client's internal Android socket adapter that ReflectiveSocketAdapter extends:
// TLS set-up through the JDK's public SSLParameters API.
package net.ralmero

import okhttp3.Protocol
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

open class BaseSocketAdapter(private val sslSocketClass: Class<in SSLSocket>) : TlsSocketAdapter {

    override fun matchesSocket(sslSocket: SSLSocket): Boolean = sslSocketClass.isInstance(sslSocket)

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? =
        sslSocket.applicationProtocol?.takeIf { it.isNotEmpty() }

    override fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        if (!matchesSocket(sslSocket)) return
        val parameters = sslSocket.sslParameters
        parameters.applicationProtocols = protocols.filter { it != Protocol.HTTP_1_0 }.map { it.toString() }.toTypedArray()
        sslSocket.sslParameters = parameters
    }

    override fun getTrustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager? = null

    override fun matchesSocketFactory(sslSocketFactory: SSLSocketFactory): Boolean = false

    override fun isSupported(): Boolean = true
}
