package com.dallario.ifeeltherapist.broadcast

import android.os.Looper
import app.util.ServerConfig
import backend.BackendStub
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in with the seeded therapist logged in (stored credentials and token). */
fun startLoggedInBackend(): BackendStub {
    val stub = BackendStub()
    ServerConfig.SERVICES_URL = stub.start()
    val therapist = stub.users().first()
    therapist.addProperty("token", "test-token")
    val context = RuntimeEnvironment.getApplication()
    val auth = AuthLogic.getInstance()
    auth.saveCredentials(context, therapist.get("email").asString, therapist.get("password").asString)
    auth.saveToken(auth.getPreferences(context), "test-token")
    return stub
}

/** Runs the main looper, letting background calls to the stand-in finish, until [done] holds. */
fun waitUntil(timeoutMs: Long = 8000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done() || System.currentTimeMillis() > end) return
        Thread.sleep(30)
    }
}
