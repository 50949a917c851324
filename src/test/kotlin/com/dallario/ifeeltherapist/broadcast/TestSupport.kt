package com.dallario.ifeeltherapist.broadcast

import android.content.Intent
import android.os.Looper
import app.util.ServerConfig
import backend.BackendStub
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.PatientActivity
import com.dallario.ifeeltherapist.fragments.PatientProfileFragment
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import org.robolectric.Robolectric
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

/** Runs the main looper, letting background calls to the stand-in finish, until [condition] holds; fails after [timeoutMs]. */
fun waitFor(timeoutMs: Long = 8000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (runCatching(condition).getOrDefault(false)) return
        Thread.sleep(20)
    }
    throw AssertionError("condition not met in time")
}

/** Opens a patient's profile the way a push does (an Int "patient" id) and waits for the server's data. */
fun openPatientProfile(patientId: Int): Pair<PatientActivity, PatientProfileFragment> {
    val intent = Intent(RuntimeEnvironment.getApplication(), PatientActivity::class.java).putExtra("patient", patientId)
    val activity = Robolectric.buildActivity(PatientActivity::class.java, intent).setup().get()
    val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as PatientProfileFragment
    waitUntil { fragment.nameText.text.isNotEmpty() }
    return activity to fragment
}
