/*
 * Drives the video session list, session validation, call scheduling and Zoom calls through their
 * real activities under Robolectric. Each test runs against an in-process backend stub, and the
 * stub's stored JSON lists are checked after each action. Every test starts a fresh stub and
 * stores a token matching the stub's first user, so the app's requests are accepted. Tests poll
 * the main looper with settle until a condition holds rather than waiting a fixed time. The
 * expected names, ids and counts come from the stub's seeded data.
 */
package com.dallario.ifeeltherapist

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.ServerConfig
import backend.BackendStub
import backend.int
import backend.str
import com.dallario.ifeeltherapist.activities.MainActivity
import com.dallario.ifeeltherapist.activities.ScheduledVideocallsActivity
import com.dallario.ifeeltherapist.activities.SchedulingFromChatActivity
import com.dallario.ifeeltherapist.activities.VideoCallZoomActivity
import com.dallario.ifeeltherapist.domain.UserBO
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import us.zoom.sdk.ZoomSDK

/** Video sessions and video calls. */
@RunWith(RobolectricTestRunner::class)
class VideoTest {
    /**
     * Recreated in setUp for every test, so changes one test makes to the stub's lists never reach
     * another.
     */
    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        stub = BackendStub()
        // Points the app at the stub before any activity is built.
        ServerConfig.SERVICES_URL = stub.start()
        // The stub's first user gets the same token that is saved for the app two lines below.
        stub.users()[0].addProperty("token", "video-token")
        val context = RuntimeEnvironment.getApplication()
        // Credentials, token and user 7 are stored before any activity starts, so activities open
        // with them already present.
        AuthLogic.Holder.instance.saveCredentials(context, "ana.therapist@example.com", "correct-horse-42")
        AuthLogic.Holder.instance.saveToken(AuthLogic.Holder.instance.getPreferences(context), "video-token")
        App.instance.saveUser(UserBO(7, "ana.therapist@example.com", "Ana", "Ana", "Lopez", "en", true, "cable-7"))
    }

    @After
    fun tearDown() = stub.shutdown()

    /**
     * Up to 100 rounds of idling the main looper, returning as soon as until is true. With the
     * default condition it runs every round, about three seconds of sleeps. A condition that never
     * holds does not fail here; the asserts that follow do.
     */
    private fun settle(until: () -> Boolean = { false }) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(30)
        }
    }

    /**
     * Lays the list out at a fixed 1080 by 1920 so its view holders exist.
     */
    private fun rows(activity: Activity, id: Int): List<View> {
        val list = activity.findViewById<RecyclerView>(id)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // A row that is not laid out has no holder, and the !! then fails the test, so this suits
        // only lists that fit on that screen.
        return (0 until (list.adapter?.itemCount ?: 0)).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun name(row: View) = row.findViewById<TextView>(R.id.patient).text.toString()
    /**
     * first throws when no stored session has the id, which fails the test.
     */
    private fun session(id: Int) = stub.list("video_sessions").map { it.asJsonObject }.first { it.int("id") == id }
    private fun calls(): List<JsonObject> = stub.list("video_calls").map { it.asJsonObject }

    private fun openSessions(): ScheduledVideocallsActivity {
        val activity = Robolectric.buildActivity(ScheduledVideocallsActivity::class.java).setup().get()
        // The upcoming list's adapter is the sign that the screen is ready.
        settle { activity.findViewById<RecyclerView?>(R.id.videosessions_list_active)?.adapter != null }
        return activity
    }

    private fun openPast(activity: Activity): List<View> {
        // Switches to the past tab and waits for both seeded past sessions.
        activity.findViewById<View>(R.id.inactive).performClick()
        settle { activity.findViewById<RecyclerView>(R.id.videosessions_list_inactive).adapter?.itemCount == 2 }
        return rows(activity, R.id.videosessions_list_inactive)
    }

    /** Picks tomorrow in the date dialog, then 10:30 in the time dialog. */
    private fun pickTomorrowAt1030() {
        // Uses today's date on the machine; the scheduling asserts compute tomorrow the same way.
        val tomorrow = java.time.LocalDate.now().plusDays(1)
        val datePicker = ShadowDialog.getLatestDialog() as android.app.DatePickerDialog
        // DatePicker months are zero-based, hence the minus one: December is 11.
        datePicker.updateDate(tomorrow.year, tomorrow.monthValue - 1, tomorrow.dayOfMonth)
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        val dialog = ShadowDialog.getLatestDialog()
        // The scheduling tests expect these hour and minute spinner positions to produce 10:30.
        dialog.findViewById<Spinner>(R.id.hour).setSelection(10)
        dialog.findViewById<Spinner>(R.id.minute).setSelection(2)
        dialog.findViewById<View>(R.id.ok).performClick()
        settle()
    }

    @Test
    fun listsUpcomingAndPastSessions() {
        val activity = openSessions()
        // Marta is the only patient with an upcoming session in the stub.
        assertEquals(listOf("Marta"), rows(activity, R.id.videosessions_list_active).map { name(it) })
        val past = openPast(activity)
        assertEquals(listOf("Marta", "Jon"), past.map { name(it) })
        // The first past row is already validated and shows its mark. The second still offers the
        // validate button.
        assertEquals(View.VISIBLE, past[0].findViewById<View>(R.id.validated).visibility)
        assertEquals(View.VISIBLE, past[1].findViewById<View>(R.id.validate).visibility)
        // The past list is requested with a page number, starting at page 1.
        assertTrue(stub.requests.contains("GET /api/v2/video_sessions/inactives?page=1"))
    }

    @Test
    fun sessionRowOpensThePatientsChat() {
        val activity = openSessions()
        // Tapping a row starts MainActivity with the patient's chat and channel ids as string
        // extras, and closes the session list.
        rows(activity, R.id.videosessions_list_active)[0].findViewById<View>(R.id.layout).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("101", started.getStringExtra("chat"))
        assertEquals("501", started.getStringExtra("channelId"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun validatesAPastSession() {
        val activity = openSessions()
        // The second past row is Jon's session, stored as id 302.
        openPast(activity)[1].findViewById<View>(R.id.validate).performClick()
        // The form is ready once its start time field has been filled from the session.
        settle { activity.findViewById<EditText?>(R.id.start_time_edit)?.text?.isNotEmpty() == true }
        activity.findViewById<RadioGroup>(R.id.platform_group).check(R.id.other)
        activity.findViewById<View>(R.id.mark_validated).performClick()
        activity.findViewById<View>(R.id.save).performClick()
        // Waits until the stub marks session 302 validated, then checks the status number the form
        // sent for the chosen platform.
        settle { session(302).get("validated").asBoolean }
        assertEquals(2, session(302).int("validated_status"))
    }

    @Test
    fun recordsASessionByHand() {
        val activity = openSessions()
        // The options item with id validate opens the empty form for recording a session by hand.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.validate))
        // Waits until the patient spinner holds both patients.
        settle { activity.findViewById<Spinner?>(R.id.patient_spinner)?.adapter?.count == 2 }
        val spinner = activity.findViewById<Spinner>(R.id.patient_spinner)
        // Position 1 is the patient the stub stores as 102.
        spinner.setSelection(1)
        // Typed day first: 05/12/2026 18:00 is stored as a start time beginning 2026-12-05T18:00.
        activity.findViewById<EditText>(R.id.start_time_edit).setText("05/12/2026 18:00")
        activity.findViewById<RadioGroup>(R.id.platform_group).check(R.id.dallario)
        assertTrue(activity.findViewById<View>(R.id.save).isEnabled)
        activity.findViewById<View>(R.id.save).performClick()
        // The stub seeds three sessions, so a fourth means the save arrived. It is appended last.
        settle { stub.list("video_sessions").size() == 4 }
        val created = stub.list("video_sessions").last().asJsonObject
        assertEquals(102, created.int("patient_id"))
        assertEquals(1, created.int("validated_status"))
        assertTrue(created.str("start_time")!!.startsWith("2026-12-05T18:00"))
    }

    @Test
    fun schedulesACallFromTheChat() {
        // The create form opens for conversation 501. The stub links it to patient 101, which the
        // stored call's patient_id shows.
        val intent = Intent().putExtra("fragment", "create").putExtra("patientId", "501").putExtra("patientName", "Marta")
        val activity = Robolectric.buildActivity(SchedulingFromChatActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.date).performClick()
        pickTomorrowAt1030()
        assertTrue(activity.findViewById<EditText>(R.id.date).text.endsWith("10:30"))
        activity.findViewById<View>(R.id.ok).performClick()
        settle { activity.isFinishing }
        val call = calls().last()
        assertEquals("Marta", call.str("topic"))
        assertEquals("SCHEDULED", call.str("status"))
        assertEquals(101, call.int("patient_id"))
        assertTrue(call.str("start_time")!!.startsWith(java.time.LocalDate.now().plusDays(1).toString() + "T10:30"))
    }

    @Test
    fun reschedulesThenCancelsACall() {
        // An existing stub call, id 401, passed as JSON in the form the update screen reads.
        val json = """{"id":"401","patientName":"Jon","startTime":"2030-02-01T12:00:00.000+0000","status":"SCHEDULED"}"""
        val intent = Intent().putExtra("fragment", "update").putExtra("actualVideocall", json)
        // Reassigned below, because the second half opens a fresh activity with the same intent.
        var activity: Activity = Robolectric.buildActivity(SchedulingFromChatActivity::class.java, intent).setup().get()
        settle { activity.findViewById<View?>(R.id.save)?.visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.start_time_edit).performClick()
        pickTomorrowAt1030()
        activity.findViewById<View>(R.id.save).performClick()
        settle { activity.isFinishing }
        // Call 401 is the first stored call; rescheduling changes its start time in place.
        assertTrue(calls().first().str("start_time")!!.startsWith(java.time.LocalDate.now().plusDays(1).toString() + "T10:30"))

        // The same intent opens the update form again, this time to delete the call.
        activity = Robolectric.buildActivity(SchedulingFromChatActivity::class.java, intent).setup().get()
        settle { activity.findViewById<View?>(R.id.delete)?.visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.delete).performClick()
        settle { activity.isFinishing }
        // Deleting keeps the call in the list and only sets its status.
        assertEquals("DELETED", calls().first().str("status"))
    }

    @Test
    fun startsAnInstantCallAndEndsIt() {
        val intent = Intent().putExtra("conversationId", "501").putExtra("topic", "Marta")
        val activity = Robolectric.buildActivity(VideoCallZoomActivity::class.java, intent).setup().get()
        // Waits until the view model holds the id of the call it created.
        settle { activity.viewModel.videocallId.value != null }
        val call = calls().last()
        assertEquals("STARTED", call.str("status"))
        // The stored meeting id must match the meeting number the Zoom SDK reports.
        assertEquals(ZoomSDK.getInstance().inMeetingService.currentMeetingNumber.toString(), call.str("meeting_id"))
        assertTrue(stub.requests.any { it.startsWith("GET /api/v2/video/start_zoom_meeting?topic=Marta") })

        // Leaving the meeting ends the call, and the activity then finishes.
        ZoomSDK.getInstance().meetingService.leaveCurrentMeeting(true)
        settle { activity.isFinishing }
        // call was read before leaving, so the assert expects the stub to update that same stored
        // object.
        assertEquals("FINISHED", call.str("status"))
    }

    @Test
    fun startsAScheduledCall() {
        // isScheduled is passed as the string "true", not as a boolean extra.
        val intent = Intent().putExtra("conversationId", "502").putExtra("topic", "Jon")
            .putExtra("meetingId", "401").putExtra("isScheduled", "true")
        val activity = Robolectric.buildActivity(VideoCallZoomActivity::class.java, intent).setup().get()
        settle { calls().first().str("status") == "STARTED" }
        // The stored password must equal the one the Zoom SDK reports for the meeting.
        assertEquals(ZoomSDK.getInstance().inMeetingService.meetingPassword, calls().first().str("meeting_pass"))
        // Starting a scheduled call updates call 401 instead of adding another.
        assertEquals(1, calls().size)
        ZoomSDK.getInstance().meetingService.leaveCurrentMeeting(true)
        settle { activity.isFinishing }
        assertEquals("FINISHED", calls().first().str("status"))
    }
}
