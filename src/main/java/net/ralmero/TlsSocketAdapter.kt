/*
 * Declares the hooks a TLS socket adapter supplies. These are recognising the sockets and
 * factories it handles, applying hostname and protocol settings, reading the negotiated protocol
 * and the trust manager, and reporting whether it is usable.
 */
package net.ralmero

import okhttp3.Protocol
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

interface TlsSocketAdapter {

  fun matchesSocket(sslSocket: SSLSocket): Boolean

  // returns null for no selection
  fun getSelectedProtocol(sslSocket: SSLSocket): String?

  fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>)

  fun getTrustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager?

  fun matchesSocketFactory(sslSocketFactory: SSLSocketFactory): Boolean

  fun isSupported(): Boolean
}
