/*
 * Extends OkHttp's AndroidSocketAdapter for socket factories of one class. matchesSocketFactory is
 * an instance-of check against sslSocketFactoryClass. trustManager reads a paramClass-typed
 * parameters object from the factory, then a trust manager field inside it, and returns null at
 * the first missing step.
 */
package net.ralmero

import okhttp3.internal.platform.android.AndroidSocketAdapter
import okhttp3.internal.readFieldOrNull
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/** [AndroidSocketAdapter] that reads the trust manager reflectively from the factory's SSL parameters */
internal class ReflectiveSocketAdapter(
  sslSocketClass: Class<in SSLSocket>,
  val sslSocketFactoryClass: Class<in SSLSocketFactory>,
  val paramClass: Class<*>,
) :
  AndroidSocketAdapter(sslSocketClass) {

  companion object {}

  override fun trustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager? {
    // look up the X509TrustManager from the factory's sslParameters
    val context = readFieldOrNull(sslSocketFactory, paramClass, "sslParameters")
      ?: return null
    // Within the parameters object the x509TrustManager field is tried first. The trustManager
    // field is read only when that yields null, and the result is null if neither is found.
    val x509TrustManager = readFieldOrNull(
      context, X509TrustManager::class.java, "x509TrustManager"
    )
    return x509TrustManager ?: readFieldOrNull(
      context, X509TrustManager::class.java, "trustManager"
    )
  }

  override fun matchesSocketFactory(sslSocketFactory: SSLSocketFactory): Boolean {
    return sslSocketFactoryClass.isInstance(sslSocketFactory)
  }
}
