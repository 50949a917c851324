package com.dallario.ifeeltherapist.logic.user

import android.content.Context
import app.remote.UserLoginRepositoryImpl
import result.Result
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import kotlinx.coroutines.runBlocking

class AuthLogic {

    fun getNewToken(preferences: ObfuscatedPreferences): String {

        val user = preferences.read("user")
        val password = preferences.read("pass")

        if (user != null && password != null) {
            return runBlocking { // Use runBlocking to block until the coroutine completes
                val userLoginRepository = UserLoginRepositoryImpl()

                // A failed login saves nothing and returns "noToken", so the next getToken call
                // tries to log in again.
                val token = when (val result = userLoginRepository.login(user, password)) {
                    is Result.Success -> result.value
                    is Result.Error -> {
                        return@runBlocking "noToken"
                    }
                }

                saveToken(preferences, token)

                token
            }
        }

        return "noToken"
    }

    fun getToken(context: Context): String {

        val preferences = getPreferences(context)

        // Despite the key name, this value is the expiry time in milliseconds written by
        // saveToken, not a creation time. A non-numeric value makes toLong throw.
        val tokenCreated = preferences.read("token_created")

        var hasNotExpired = false

        if (tokenCreated != null) {

            val tokenTime = tokenCreated.toLong()
            val currentTime = System.currentTimeMillis()

            if (currentTime < tokenTime) {
                hasNotExpired = true

            }
        }

        return if (hasNotExpired) {

            // If the expiry is still ahead but no token is saved, this returns "noToken" and does
            // not start a login.
            if (preferences.contains("token")) {

                val token = preferences.read("token")!!

                token

            } else {

                val token = "noToken"

                token
            }
        }
        else {

            (getNewToken(preferences))

        }
    }

    fun getUserName(context: Context): String {

        val preferences = getPreferences(context)

        return if (preferences.contains("user"))
            preferences.read("user")!!
        else ""
    }

    fun saveCredentials(context: Context, userName: String, password: String) {

        val preferences = getPreferences(context)
        preferences.write("user", userName)
        preferences.write("pass", password)
    }

    fun saveToken(preferences: ObfuscatedPreferences, newToken: String) {
        preferences.write("token", newToken)

        // Stored expiry: 12 hours from now, minus a 10% margin
        val tokenCreated = System.currentTimeMillis() + (43200 * 1000) - 4320000
        // Example: with now = 0, the stored value is 43,200,000 − 4,320,000 = 38,880,000 ms, so
        // getToken refreshes after 10.8 hours.
        preferences.write("token_created", tokenCreated.toString())
    }

    fun getPreferences(context: Context) =
        ObfuscatedPreferences(
            context,
            "uadsfgnoisuyfgisudfgaopsadfjuneingaeq",
            "<CREDENTIALS_KEY>"
        )

    fun token(context: Context) = getToken(context)
    fun userName(context: Context) = getUserName(context)

    // Holds the shared instance
    object Holder {
        val instance = AuthLogic()
    }

    companion object {
        val instance: AuthLogic get() = Holder.instance
        /**
         * The property getter already has the JVM name getInstance, so this function is renamed
         * for Java callers to avoid a signature clash.
         */
        @JvmName("instanceOf")
        fun getInstance(): AuthLogic = Holder.instance
    }
}
