/*
 * Drives IdentityActivity under Robolectric against a fresh backend stub and an installations
 * stub. It covers login, automatic login from a stored session, the first-run language choice,
 * unlock and password-reset links, device-token registration, the minimum-version prompt and
 * launches from a push notification. setUp must run first: it starts Firebase and points
 * ServerConfig.SERVICES_URL and InstallationsServer.INSTALLATIONS_URL at the stubs. tearDown shuts
 * the stub down and resets the locale. Tests change the first seeded therapist record in place,
 * start the activity with start, poll with waitFor, and then check stub records, AuthLogic
 * preferences, the stored App user or the next started intent.
 */
package com.dallario.ifeeltherapist.identity

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.Spinner
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.ui.AchievementDialog
import app.ui.VersionDialog
import app.ui.listeners.RecoverPasswordFragment
import app.util.ServerConfig
import backend.BackendStub
import backend.str
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.IdentityActivity
import com.dallario.ifeeltherapist.activities.MainActivity
import com.dallario.ifeeltherapist.broadcast.waitFor
import com.dallario.ifeeltherapist.domain.UserBO
import com.dallario.ifeeltherapist.fragments.LoginFragment
import com.dallario.ifeeltherapist.fragments.LostPasswordFragment
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import com.google.firebase.FirebaseApp
import com.google.gson.JsonObject
import com.lokalise.sdk.Lokalise
import installations.InstallationsServer
import installations.InstallationsStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Identity jobs and the update / push-open jobs, from IdentityActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class IdentityTest {
    /**
     * A new stub in every setUp, so changes to therapist and database records stay within one
     * test.
     */
    private lateinit var stub: BackendStub
    private lateinit var controller: ActivityController<IdentityActivity>
    private val activity get() = controller.get()
    private val app get() = App.instance
    /**
     * The first seeded therapist, read live from the stub, so changes made by tests and by the app
     * both show up here.
     */
    private val therapist get() = stub.users().first()
    /**
     * Opens the preferences file where the app keeps the firstTimeLanguage flag; start writes it
     * and the language test reads it back.
     */
    private fun prefs() = ObfuscatedPreferences(app, "ifeeltherapist_preferences", "PREFERENCES_KEY_PLACEHOLDER")

    @Before
    fun setUp() {
        // What the manifest's FirebaseInitProvider does on a device.
        FirebaseApp.initializeApp(app)
        // The stub's start returns the base URL the app sends its requests to.
        stub = BackendStub()
        ServerConfig.SERVICES_URL = stub.start()
        // Points Firebase installations at its own stub, which later issues the device tokens.
        InstallationsServer.INSTALLATIONS_URL = InstallationsStub.start()
    }

    @After
    fun tearDown() {
        // runCatching makes sure the locale reset below still runs even if shutdown throws.
        runCatching { stub.shutdown() }
        // The language test switches the process locale; later tests expect English.
        Lokalise.setLocale("en")
    }

    private fun start(intent: Intent? = null, languageChosen: Boolean = true) {
        // Without this flag the activity first asks for a language, as firstRunAsksForTheLanguage
        // shows.
        if (languageChosen) prefs().write("firstTimeLanguage", "true")
        controller = Robolectric.buildActivity(IdentityActivity::class.java, intent).setup()
    }


    /**
     * Picks the last fragment of that type, which is the newest one.
     */
    private inline fun <reified T : Fragment> shown(): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().last()

    private fun dialogText(): String {
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        // Dialogs keep their text under "message" or "text"; this gives an empty string if neither
        // is set.
        return dialog.requireArguments().let { it.getString("message") ?: it.getString("text") ?: "" }
    }

    /**
     * peek leaves the intent queued, so repeated polling keeps seeing the same launch.
     */
    private fun started(): Intent? = shadowOf(app).peekNextStartedActivity()

    /**
     * Gives the stub record and the app's preferences the same token and stores the record's
     * e-mail and password, so the app starts with a session the stub accepts.
     */
    private fun signedIn(who: JsonObject = therapist) {
        who.addProperty("token", "test-token")
        AuthLogic.getInstance().saveCredentials(app, who.str("email")!!, who.str("password")!!)
        AuthLogic.getInstance().saveToken(AuthLogic.getInstance().getPreferences(app), "test-token")
    }

    /** Opens the login form and submits the seeded e-mail with [password]. */
    private fun logIn(password: String): LoginFragment {
        start()
        waitFor { shown<LoginFragment>().isResumed }
        val login = shown<LoginFragment>()
        login.email.setText("ana.therapist@example.com")
        login.password.setText(password)
        login.requireView().findViewById<Button>(R.id.login).performClick()
        return login
    }

    @Test
    fun logsInAndOpensMain() {
        logIn("correct-horse-42")
        // A successful login starts MainActivity.
        waitFor { started()?.component?.className == MainActivity::class.java.name }
        // The app stores the token the stub issued for this therapist.
        assertEquals(therapist.str("token"), AuthLogic.getInstance().getToken(app))
        assertEquals("ana.therapist@example.com", AuthLogic.getInstance().getUserName(app))
        assertEquals("Ana", App.getStoredUser()!!.nickname)
    }

    @Test
    fun wrongPasswordShowsTheLoginError() {
        val login = logIn("wrong-password")
        waitFor { login.loginErrorText.text.isNotEmpty() }
        assertEquals("Invalid e-mail or password.", login.loginErrorText.text.toString())
        // A rejected login never starts MainActivity.
        assertTrue(started()?.component?.className != MainActivity::class.java.name)
    }

    @Test
    fun storedCredentialsLogInAtLaunch() {
        signedIn()
        // An expired token is renewed with the stored credentials.
        AuthLogic.getInstance().getPreferences(app).write("token_created", "0")
        start()
        waitFor { started()?.component?.className == MainActivity::class.java.name }
        assertEquals("ana.therapist@example.com", App.getStoredUser()!!.email)
        // The stub gave out a new token, which starts with "token-", in place of "test-token".
        assertTrue(therapist.str("token")!!.startsWith("token-"))
    }

    @Test
    fun refusedStoredSessionIsWiped() {
        signedIn()
        // Also stores a user, so the check below shows that it gets cleared.
        app.saveUser(UserBO(7, "ana.therapist@example.com", "Ana", "Ana", "Lopez", "en", true, "cable-7"))
        // The stub no longer accepts the app's "test-token", so the stored session is refused.
        therapist.addProperty("token", "another-token")
        start()
        // A refused session restarts IdentityActivity.
        waitFor { started()?.component?.className == IdentityActivity::class.java.name }
        assertNull(App.getStoredUser())
        // Both the stored user and the "user" preference are removed.
        assertFalse(AuthLogic.getInstance().getPreferences(app).contains("user"))
    }

    @Test
    fun firstRunAsksForTheLanguage() {
        start(languageChosen = false)
        // A language-type AchievementDialog shows when the flag is missing.
        waitFor { (ShadowDialog.getLatestDialog() as? AchievementDialog)?.type == "language" }
        val dialog = ShadowDialog.getLatestDialog() as AchievementDialog
        val spinner = dialog.findViewById<Spinner>(R.id.lang_group)
        // Two languages are offered; position 1 is Spanish, as the locale check below shows.
        assertEquals(2, spinner.adapter.count)
        spinner.setSelection(1)
        dialog.findViewById<Button>(R.id.ok).performClick()
        // Choosing a language restarts IdentityActivity.
        waitFor { started()?.component?.className == IdentityActivity::class.java.name }
        assertEquals("true", prefs().read("firstTimeLanguage"))
        assertEquals("es", java.util.Locale.getDefault().language)
        // Builds the restarted activity so the check can see the new locale.
        controller = Robolectric.buildActivity(IdentityActivity::class.java, started()).setup()
        waitFor { shown<LoginFragment>().isResumed }
        // The login button now shows its Spanish text.
        assertEquals("Iniciar sesión", shown<LoginFragment>().requireView().findViewById<Button>(R.id.login).text.toString())
    }

    @Test
    fun unlockLinkUnlocksTheAccount() {
        therapist.addProperty("locked", true)
        therapist.addProperty("unlock_token", "abc123")
        // The link's unlock_token matches the stub record, so the stub unlocks that account.
        start(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/users/unlock?unlock_token=abc123")))
        waitFor { shown<LoginFragment>().isResumed }
        assertEquals("Your account has been unlocked. You can log in now.", ShadowToast.getTextOfLatestToast())
        // The stub record is unlocked as well as the toast being shown.
        assertEquals(false, therapist.get("locked").asBoolean)
    }

    @Test
    fun lostPasswordSendsTheEmail() {
        start()
        waitFor { shown<LoginFragment>().isResumed }
        shown<LoginFragment>().lostPassword.performClick()
        waitFor { shown<LostPasswordFragment>().isResumed }
        val lost = shown<LostPasswordFragment>()
        lost.email.setText("nobody@example.com")
        lost.recoverButton.performClick()
        // An unknown address brings up the error dialog.
        waitFor { dialogText() == "We could not send the e-mail. Check the address and try again." }
        lost.email.setText("ana.therapist@example.com")
        lost.recoverButton.performClick()
        // The seeded address gets the success dialog.
        waitFor { dialogText() == "We have sent you an e-mail with a link to choose a new password." }
        // The stub stores a reset token for the account.
        assertNotNull(therapist.str("reset_password_token"))
    }

    @Test
    fun resetLinkSetsANewPassword() {
        therapist.addProperty("reset_password_token", "reset-9")
        // The link's reset_password_token matches the stub record.
        start(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/users/password/edit?reset_password_token=reset-9")))
        waitFor { shown<RecoverPasswordFragment>().isResumed }
        val reset = shown<RecoverPasswordFragment>()
        reset.newPassword.setText("new-horse-43")
        reset.newPasswordConfirm.setText("new-horse-43")
        reset.requireView().findViewById<Button>(R.id.confirm).performClick()
        // Confirming the matching pair stores the new password on the stub record.
        waitFor { therapist.str("password") == "new-horse-43" }
        waitFor { ShadowToast.getTextOfLatestToast() == "Your password has been changed." }
    }

    @Test
    fun deviceTokenIsRegisteredAtLoginAndAutoLogin() {
        // A second therapist (id 2, a different e-mail) with a copy of the first one's other
        // fields.
        val second = therapist.deepCopy().apply { addProperty("id", 2); addProperty("email", "bo.therapist@example.com") }
        stub.db.getAsJsonArray("therapists").add(second)
        // Finds the device token registered on the stub for that therapist id, or null if there is
        // none.
        fun deviceToken(t: JsonObject) =
            stub.list("devices").map { it.asJsonObject }.firstOrNull { it.get("therapist_id").asInt == t.get("id").asInt }?.str("token")
        // Checks that the token was one issued by the installations stub.
        fun issued(token: String?) = InstallationsStub.installations.values.any { it.str("authToken") == token }
        logIn("correct-horse-42")
        // A manual login registers a device token for the first therapist.
        waitFor { issued(deviceToken(therapist)) }
        signedIn(second)
        start()
        // Automatic login from a stored session registers one for the second therapist.
        waitFor { issued(deviceToken(second)) }
        // The two therapists end up with different device tokens.
        assertTrue(deviceToken(therapist) != deviceToken(second))
    }

    @Test
    fun outdatedAppAsksToUpdate() {
        // Raises the minimum version reported in the stub's startup settings, so the app shows
        // VersionDialog.
        stub.db.getAsJsonObject("startup_settings").getAsJsonObject("result").addProperty("android_min_ver_therapist", "95")
        start()
        waitFor { ShadowDialog.getLatestDialog() is VersionDialog }
        // The dialog's rate button opens the store page.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.rate).performClick()
        val intent = started()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The URL ends with the store's details path for this app's package.
        assertTrue(intent.data.toString().endsWith("details?id=" + app.packageName))
    }

    @Test
    fun pushForAPatientOpensMainWithThatPatient() {
        signedIn()
        // A "source" extra of "101" stands for a push about that patient.
        start(Intent().putExtra("source", "101"))
        waitFor { started()?.component?.className == MainActivity::class.java.name }
        // MainActivity gets the patient id as the int extra "patient".
        assertEquals(101, started()!!.getIntExtra("patient", 0))
    }
}
