package com.dallario.ifeeltherapist.identity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.listeners.PinDialogCallback
import app.ui.CustomDialogFragment
import app.util.ServerConfig
import backend.BackendStub
import com.dallario.ifeeltherapist.broadcast.startLoggedInBackend
import com.dallario.ifeeltherapist.broadcast.waitFor
import backend.str
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.IdentityActivity
import com.dallario.ifeeltherapist.activities.MainActivity
import com.dallario.ifeeltherapist.activities.PinLockActivity
import com.dallario.ifeeltherapist.activities.ProfileActivity
import com.dallario.ifeeltherapist.activities.SettingsActivity
import com.dallario.ifeeltherapist.domain.MyLocaleBO
import com.dallario.ifeeltherapist.domain.UserBO
import com.dallario.ifeeltherapist.fragments.ChangePasswordFragment
import com.dallario.ifeeltherapist.fragments.ProfileFragment
import com.dallario.ifeeltherapist.fragments.SettingsFragment
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import com.dallario.ifeeltherapist.utils.PinLockView
import com.google.firebase.FirebaseApp
import com.lokalise.sdk.Lokalise
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Settings jobs: log out, profile, language, password, PIN. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var stub: BackendStub
    private val app get() = App.instance
    private val therapist get() = stub.users().first()
    private fun prefs() = ObfuscatedPreferences(app, "ifeeltherapist_preferences", "PREFERENCES_KEY_PLACEHOLDER")

    @Before
    fun signIn() {
        // What the manifest's FirebaseInitProvider does on a device.
        FirebaseApp.initializeApp(app)
        stub = startLoggedInBackend()
        app.saveUser(UserBO(7, "ana.therapist@example.com", "Ana", "Ana", "Lopez", "en", true, "cable-7"))
        prefs().write("firstTimeLanguage", "true")
        prefs().write("login_type", "normal")
    }

    @After
    fun tearDown() {
        runCatching { stub.shutdown() }
        Lokalise.setLocale("en")
    }


    private inline fun <reified T : Fragment> Activity.shown(): T =
        (this as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().last()

    private fun started(): Intent? = shadowOf(app).peekNextStartedActivity()

    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /** Types the digits on the PIN pad of [activity]. */
    private fun typePin(activity: PinLockActivity, pin: String) {
        val pad = activity.findViewById<PinLockView>(R.id.pinlock_view)
        pad.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        pad.layout(0, 0, 1080, 2000)
        for (digit in pin) {
            val position = if (digit == '0') 10 else digit - '1'
            pad.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<Button>(R.id.button).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun logoutWipesTheSessionAndShowsLogin() {
        val activity = settings()
        activity.findViewById<View>(R.id.logout).performClick()
        waitFor { started()?.component?.className == IdentityActivity::class.java.name }
        assertNull(therapist.str("token"))
        assertFalse(AuthLogic.getInstance().getPreferences(app).contains("user"))
        assertNull(App.getStoredUser())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun profileShowsTheUserAndChangesTheLanguage() {
        App.registry.clear()
        App.registry.addAll(listOf(MyLocaleBO("English", "en", "images/flags/en.png"), MyLocaleBO("Español", "es", "images/flags/es.png")))
        settings().findViewById<View>(R.id.profile).performClick()
        assertEquals(ProfileActivity::class.java.name, started()!!.component!!.className)
        val intent = shadowOf(app).nextStartedActivity
        /** Opens the profile, picks the language at [position], saves and confirms; returns the save button's text. */
        fun chooseLanguage(position: Int, locale: String): String {
            val profile = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
            waitFor { profile.shown<ProfileFragment>().alias.text.toString() == "Ana" }
            val fragment = profile.shown<ProfileFragment>()
            val label = fragment.saveButton.text.toString()
            fragment.localeGroup.setSelection(position)
            fragment.saveButton.performClick()
            waitFor { profile.supportFragmentManager.fragments.any { it is CustomDialogFragment } }
            CustomDialogFragment.listener!!.onClick()
            waitFor { therapist.str("locale") == locale }
            waitFor { started()?.component?.className == MainActivity::class.java.name }
            assertEquals("support", shadowOf(app).nextStartedActivity.getStringExtra("fragment"))
            return label
        }
        assertEquals("Save", chooseLanguage(1, "es"))
        assertEquals("Guardar", chooseLanguage(0, "en"))
        assertEquals("Save", chooseLanguage(1, "es"))
    }

    @Test
    fun changesThePassword() {
        val activity = settings()
        waitFor { activity.shown<SettingsFragment>().viewModel.user.value != null }
        activity.findViewById<View>(R.id.password).performClick()
        waitFor { activity.shown<ChangePasswordFragment>().isResumed }
        val fragment = activity.shown<ChangePasswordFragment>()
        fragment.passwordField.setText("correct-horse-42")
        fragment.newPasswordField.setText("new-horse-43")
        fragment.confirmPasswordField.setText("new-horse-44")
        fragment.confirmButton.performClick()
        waitFor { activity.shown<DialogFragment>().arguments?.getString("text") == "The new passwords do not match." }
        fragment.passwordField.setText("not-my-password")
        fragment.newPasswordField.setText("new-horse-43")
        fragment.confirmPasswordField.setText("new-horse-43")
        fragment.confirmButton.performClick()
        waitFor { activity.shown<DialogFragment>().arguments?.getString("message") != null }
        assertEquals("correct-horse-42", therapist.str("password"))
        fragment.passwordField.setText("correct-horse-42")
        // A server that is down answers in plain text, not the JSON field errors the screen parses
        stub.refusing = true
        fragment.confirmButton.performClick()
        waitFor { activity.shown<DialogFragment>().arguments?.getString("message") == "unavailable" }
        stub.refusing = false
        fragment.confirmButton.performClick()
        waitFor { therapist.str("password") == "new-horse-43" }
        waitFor { ShadowToast.getTextOfLatestToast() == "Your password has been changed." }
        assertEquals("new-horse-43", AuthLogic.getInstance().getPreferences(app).read("pass"))
    }

    @Test
    fun savesAndConfirmsAPin() {
        settings().findViewById<View>(R.id.pinlock).performClick()
        val save = Robolectric.buildActivity(PinLockActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        typePin(save, "1234")
        assertEquals("1234", prefs().read("pin"))
        assertTrue(save.isFinishing)
        val confirm = Robolectric.buildActivity(PinLockActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("confirm", confirm.action)
        assertEquals(app.getString(R.string.confirm_pin), confirm.findViewById<TextView>(R.id.title).text.toString())
        typePin(confirm, "9999")
        assertEquals(app.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast())
        assertFalse(confirm.isFinishing)
        // A digit taken back with the delete key
        typePin(confirm, "9")
        typePin(confirm, "")
        confirm.findViewById<PinLockView>(R.id.pinlock_view).findViewHolderForAdapterPosition(11)!!.itemView.findViewById<View>(R.id.button).performClick()
        typePin(confirm, "1234")
        assertTrue(confirm.isFinishing)
    }

    @Test
    fun fingerprintOnTheSaveScreenStoresAFourDigitPin() {
        val save = Robolectric.buildActivity(PinLockActivity::class.java, Intent(app, PinLockActivity::class.java).putExtra("action", "save")).setup().get()
        PinDialogCallback(save).onSuccess()
        assertTrue(prefs().read("pin")!!.matches(Regex("[1-9][0-9]{3}")))
        assertEquals("confirm", shadowOf(app).nextStartedActivity.getStringExtra("action"))
    }

    @Test
    fun storedPinLocksTheApp() {
        prefs().write("pin", "4321")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == PinLockActivity::class.java.name }
        assertEquals("check", intent.getStringExtra("action"))
        val lock = Robolectric.buildActivity(PinLockActivity::class.java, intent).setup().get()
        // Light digits on the teal check screen.
        typePin(lock, "")
        val digit = lock.findViewById<PinLockView>(R.id.pinlock_view).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(Color.WHITE, digit.findViewById<Button>(R.id.button).currentTextColor)
        lock.onBackPressed()
        assertFalse(lock.isFinishing)
        typePin(lock, "1111")
        assertFalse(lock.isFinishing)
        typePin(lock, "4321")
        assertTrue(lock.isFinishing)
    }
}
