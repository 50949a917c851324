/*
 * Checks the therapist's notes screens for patient 101: the listing order, creating, editing and
 * deleting, each on a fresh stub. openNotes clicks notes on the profile and builds
 * PatientNotesActivity from the started Intent. The list, create and edit screens then swap as
 * fragments inside R.id.container. shown lays out the list and reads each row's title and body.
 * waitForList polls until the list fragment is back with an adapter and its rows pass a condition;
 * each test uses this to wait for the save or delete round trip to finish.
 */
package com.dallario.ifeeltherapist.journal

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStub
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.PatientActivity
import com.dallario.ifeeltherapist.activities.PatientNotesActivity
import com.dallario.ifeeltherapist.broadcast.openPatientProfile
import com.dallario.ifeeltherapist.broadcast.startLoggedInBackend
import com.dallario.ifeeltherapist.broadcast.waitUntil
import com.dallario.ifeeltherapist.fragments.PatientNoteCreateFragment
import com.dallario.ifeeltherapist.fragments.PatientNoteEditFragment
import com.dallario.ifeeltherapist.fragments.PatientNotesFragment
import com.dallario.ifeeltherapist.fragments.PatientProfileFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The therapist's notes on a patient, reached from the patient's profile: list, create, edit, delete. */
@RunWith(RobolectricTestRunner::class)
class PatientNotesTest {
    /**
     * A fresh stub for every test, from setUp.
     */
    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        stub = startLoggedInBackend()
    }

    @After
    fun tearDown() = stub.shutdown()

    private fun openNotes(patientId: Int): PatientNotesActivity {
        val profile = openPatientProfile(patientId).first
        profile.findViewById<View>(R.id.notes).performClick()
        // Consumes the Intent the notes click started and checks that it targets
        // PatientNotesActivity.
        val next = shadowOf(profile).nextStartedActivity
        assertEquals(PatientNotesActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(PatientNotesActivity::class.java, next).setup().get()
    }

    private fun shown(activity: PatientNotesActivity): List<Pair<String, String>> {
        val list = activity.findViewById<RecyclerView>(R.id.notes_list)
        // Lays the list out at 1080 wide and at most 4000 high so each row has a holder; the !!
        // fails if a row falls outside.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.adapter!!.itemCount).map {
            val row = list.findViewHolderForAdapterPosition(it)!!.itemView
            row.findViewById<TextView>(R.id.title).text.toString() to row.findViewById<TextView>(R.id.body).text.toString()
        }
    }

    /**
     * The fragment and adapter checks come first, since shown throws when the adapter is null.
     */
    private fun waitForList(activity: PatientNotesActivity, done: (List<Pair<String, String>>) -> Boolean) = waitUntil {
        activity.supportFragmentManager.findFragmentById(R.id.container) is PatientNotesFragment &&
            activity.findViewById<RecyclerView>(R.id.notes_list)?.adapter != null && done(shown(activity))
    }

    private fun openNote(activity: PatientNotesActivity, position: Int): PatientNoteEditFragment {
        val list = activity.findViewById<RecyclerView>(R.id.notes_list)
        // Relies on an earlier shown call having laid out the list; otherwise the holder is null.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Waits until the edit fragment has filled its title field from the loaded note.
        waitUntil { (activity.supportFragmentManager.findFragmentById(R.id.container) as? PatientNoteEditFragment)?.titleEdit?.text?.isNotEmpty() == true }
        return activity.supportFragmentManager.findFragmentById(R.id.container) as PatientNoteEditFragment
    }

    @Test
    fun listsThePatientsNotesNewestFirst() {
        val activity = openNotes(101)
        waitForList(activity) { it.isNotEmpty() }
        // The newest note comes first.
        assertEquals(listOf("Follow-up" to "Sleep is better; keep the breathing exercise.",
            "First session" to "Talked about sleep and work stress."), shown(activity))
    }

    @Test
    fun createsANote() {
        val activity = openNotes(101)
        waitForList(activity) { it.isNotEmpty() }
        // The create screen opens from the menu item with id R.id.notes.
        shadowOf(activity).clickMenuItem(R.id.notes)
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.container) is PatientNoteCreateFragment }
        val create = activity.supportFragmentManager.findFragmentById(R.id.container) as PatientNoteCreateFragment
        create.titleEdit.setText("Homework")
        // With only a title entered, save stays disabled.
        assertFalse(create.save.isEnabled)
        create.textEdit.setText("Write down three good things each evening.")
        create.save.performClick()
        // Two existing notes plus the new one make three rows.
        waitForList(activity) { it.size == 3 }
        // The new note is listed first.
        assertEquals("Homework" to "Write down three good things each evening.", shown(activity).first())
    }

    @Test
    fun editsANote() {
        val activity = openNotes(101)
        waitForList(activity) { it.isNotEmpty() }
        // Position 1 is the older note, "First session".
        val edit = openNote(activity, 1)
        assertEquals("First session", edit.titleEdit.text.toString())
        edit.textEdit.setText("Talked about sleep, work stress and family.")
        edit.save.performClick()
        // Waits until row 1 shows the edited body.
        waitForList(activity) { it.getOrNull(1)?.second == "Talked about sleep, work stress and family." }
        assertEquals("First session" to "Talked about sleep, work stress and family.", shown(activity)[1])
    }

    @Test
    fun deletesANote() {
        val activity = openNotes(101)
        waitForList(activity) { it.isNotEmpty() }
        // Opens the newest note, position 0, for deletion.
        val edit = openNote(activity, 0)
        edit.delete.performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Deleting asks for confirmation; the dialog's button confirms it.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.button).performClick()
        waitForList(activity) { it.size == 1 }
        // Only the older note remains.
        assertEquals(listOf("First session" to "Talked about sleep and work stress."), shown(activity))
    }
}
