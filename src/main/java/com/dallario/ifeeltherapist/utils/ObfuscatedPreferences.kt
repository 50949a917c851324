/*
 * Stores strings in a private SharedPreferences file with both keys and values AES-encrypted and
 * Base64-encoded. Keys go through keyCipher in ECB mode, so a given key always maps to the same
 * stored name and lookups work. Values go through the CBC ciphers. Crypto and encoding errors are
 * wrapped in SecurePreferencesException.
 */
package com.dallario.ifeeltherapist.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.GeneralSecurityException
import java.security.Key
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * A null context leaves preferences null: read then returns null, while contains, remove and write
 * throw through !!.
 */
class ObfuscatedPreferences(context: Context?, preferenceName: String, secureKey: String) {
    val encryptCipher: Cipher
    val decryptCipher: Cipher
    val keyCipher: Cipher
    val preferences: SharedPreferences?
    val encrypted: Boolean

    class SecurePreferencesException(e: Throwable) : RuntimeException(e)

    fun encrypt(value: String, cipher: Cipher): String {
        val secureValueEncoded: ByteArray
        secureValueEncoded = try {
            cipher.doFinal(value.toByteArray(charset("UTF-8")))
        } catch (e: Exception) {
            throw SecurePreferencesException(e)
        }
        /**
         * NO_WRAP keeps the stored text on one line; read decodes with the same flag.
         */
        return Base64.encodeToString(secureValueEncoded, Base64.NO_WRAP)
    }

    fun encryptKey(value: String): String {
        return if (encrypted) encrypt(value, keyCipher) else value
    }

    operator fun contains(key: String): Boolean {
        return preferences!!.contains(encryptKey(key))
    }

    fun removeValue(key: String) = remove(key)

    fun remove(key: String) {
        preferences!!.edit().remove(encryptKey(key)).commit()
    }

    fun initCiphers(secureKey: String) {
        // The IV is one cipher block, 16 bytes for AES, copied from the start of a fixed string,
        // so every value shares it.
        val ivBytes = ByteArray(encryptCipher.blockSize)
        "ndspfiugndsfoiisdfbnisudybfgiosdfbgsydf".toByteArray(Charsets.UTF_8).copyInto(ivBytes, 0, 0,
            encryptCipher.blockSize
        )
        val iv = IvParameterSpec(ivBytes)
        val md = MessageDigest.getInstance("SHA-256")
        md.reset()
        // SHA-256 gives 32 bytes, so the key is AES-256 whatever the length of secureKey.
        val keyBytes = md.digest(secureKey.toByteArray(charset("UTF-8")))
        val key: Key = SecretKeySpec(keyBytes, "AES/CBC/PKCS5Padding")
        encryptCipher.init(Cipher.ENCRYPT_MODE, key, iv)
        decryptCipher.init(Cipher.DECRYPT_MODE, key, iv)
        // The ECB key cipher is initialised without an IV.
        keyCipher.init(Cipher.ENCRYPT_MODE, key)
    }

    fun write(key: String, value: String?) {
        // A null value deletes the entry, so a later read returns null.
        if (value == null) {
            preferences!!.edit().remove(encryptKey(key)).commit()
        } else {
            preferences!!.edit().putString(encryptKey(key), encrypt(value, encryptCipher)).commit()
        }
    }

    fun putString(key: String, value: String?) = write(key, value)

    fun getString(key: String): String? = read(key)

    fun read(key: String): String? {
        // Both calls to encryptKey give the same name because ECB is deterministic. A value that
        // fails to decrypt, for example one written under another secureKey, throws
        // SecurePreferencesException.
        return if (preferences != null && preferences.contains(encryptKey(key))) {
                val secureValueDecoded =
                        Base64.decode(preferences.getString(encryptKey(key), ""), Base64.NO_WRAP)
                val secureValueEncoded = try {
                    decryptCipher.doFinal(secureValueDecoded)
                } catch (e: Exception) {
                    throw SecurePreferencesException(e)
                }
                String(secureValueEncoded, Charset.forName("UTF-8"))
            } else null
    }

    /**
     * The ciphers must be assigned before initCiphers, which reads encryptCipher.blockSize;
     * preferences is opened only after the ciphers are ready.
     */
    init {
        try {
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            initCiphers(secureKey)
            preferences = context?.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
            encrypted = true
        } catch (e: GeneralSecurityException) {
            throw SecurePreferencesException(e)
        } catch (e: UnsupportedEncodingException) {
            throw SecurePreferencesException(e)
        }
    }

}
