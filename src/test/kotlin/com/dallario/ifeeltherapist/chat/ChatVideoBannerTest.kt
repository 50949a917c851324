/*
 * Robolectric tests of the chat screen's video-call banner, against a BackendStub whose
 * "video_calls" list holds the calls the server reports. call writes a call for a patient, set to
 * start some hours from now; tapBanner opens that patient's chat as the home list does, waits
 * until the banner shows a call, taps it and returns the intent it starts. startCall builds
 * VideoCallZoomActivity from that intent, and leave leaves the meeting and waits for the screen to
 * finish. The one test runs three cases in a fixed order on the same stub: starting a scheduled
 * call, joining a started one and rescheduling a later one. Each checks the call's status in the
 * stub and the meeting the Zoom SDK reports.
 */
package com.dallario.ifeeltherapist.chat

import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.BackendStub
import backend.HomeRoutes
import backend.int
import backend.obj
import backend.str
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.ChatActivity
import com.dallario.ifeeltherapist.activities.SchedulingFromChatActivity
import com.dallario.ifeeltherapist.activities.VideoCallZoomActivity
import com.dallario.ifeeltherapist.broadcast.startLoggedInBackend
import com.dallario.ifeeltherapist.broadcast.waitUntil
import com.dallario.ifeeltherapist.domain.UserBO
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import us.zoom.sdk.ZoomSDK

/** The chat's video-call banner: start, join or reschedule the patient's current call. */
@RunWith(RobolectricTestRunner::class)
class ChatVideoBannerTest {
    private lateinit var stub: BackendStub

    @Before
    fun signIn() {
        stub = startLoggedInBackend()
        App.instance.saveUser(UserBO(7, "ana.therapist@example.com", "Ana", "Ana", "Lopez", "en", true, "cable-7"))
    }

    @After
    fun tearDown() = stub.shutdown()

    /** A call in the stand-in's calls data, [hours] from now. */
    private fun call(patientId: Int, status: String, type: String, hours: Long, meetingId: String? = null): JsonObject {
        // The patient must exist in the stub; the !! fails otherwise.
        val patient = HomeRoutes.patient(stub, patientId)!!
        patient.addProperty("plan_type", "video")
        // Times carry milliseconds and a numeric zone offset, matching the pattern the app reads.
        val start = ZonedDateTime.now().plusHours(hours).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ"))
        // The conversation and topic come from the patient; meeting_pass is "pass-" plus the
        // meeting id, or null without one. also() adds the call to the stub's list, so the server
        // returns it.
        return obj("id" to stub.newId(), "therapist_id" to 7, "patient_id" to patientId, "conversation_id" to patient.int("conversation_id"),
            "topic" to patient.str("nickname"), "meeting_id" to meetingId, "meeting_pass" to meetingId?.let { "pass-$it" },
            "duration" to 40, "start_time" to start, "type_of_video_call" to type, "status" to status)
            .also { stub.list("video_calls").add(it) }
    }

    /** Opens the patient's chat as the home list does, taps the banner once the server's call shows, returns what it starts. */
    private fun tapBanner(patientId: Int): Intent {
        val p = HomeRoutes.patient(stub, patientId)!!
        val conversation = p.int("conversation_id").toString()
        val patient = PatientBO(patientId, p.str("nickname")!!, false, "video", "", "", "", false, false, listOf(), "", 0, false, "", "", false, null, null, null)
        val intent = Intent(App.instance, ChatActivity::class.java).putExtra("chat", "$patientId").putExtra("nickname", p.str("nickname"))
            .putExtra("channelId", conversation).putExtra("channelName", "conversation_$conversation").putExtra("actualPatient", Gson().toJson(patient))
        val activity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        val text = activity.findViewById<TextView>(R.id.videocall_text)
        // Waits until the banner text has loaded and is not the "nothing" text, meaning the
        // server's call is shown.
        waitUntil { text.text.isNotEmpty() && text.text != activity.getString(R.string.videocall_banner_text_nothing) }
        activity.findViewById<View>(R.id.layout_video_activated).performClick()
        // Consumes the started intent, so each tap returns its own.
        return shadowOf(activity).nextStartedActivity
    }

    private fun startCall(intent: Intent): VideoCallZoomActivity =
        Robolectric.buildActivity(VideoCallZoomActivity::class.java, intent).setup().get()

    private fun leave(activity: VideoCallZoomActivity) {
        // Ends the meeting through the SDK, which makes the call screen finish.
        ZoomSDK.getInstance().meetingService.leaveCurrentMeeting(true)
        waitUntil { activity.isFinishing }
        // Removes the finished activity as a meeting listener, so the next meeting in this test
        // does not call it.
        ZoomSDK.getInstance().meetingService.removeListener(activity)
    }

    @Test
    fun bannerStartsAScheduledCallJoinsAStartedOneAndReschedulesALaterOne() {
        // Marta: scheduled within the hour -> the banner starts it
        val scheduled = call(101, "SCHEDULED", "scheduled", 0)
        val meeting = startCall(tapBanner(101))
        // Starting from the banner moves the stored call to STARTED.
        waitUntil { scheduled.str("status") == "STARTED" }
        assertEquals(ZoomSDK.getInstance().inMeetingService.meetingPassword, scheduled.str("meeting_pass"))
        leave(meeting)
        assertEquals("FINISHED", scheduled.str("status"))

        // Jon: the call he is waiting in -> the banner joins that meeting
        val started = call(102, "STARTED", "instant", 0, "8000000777")
        // Calls counted before joining, to show below that joining adds none.
        val calls = stub.list("video_calls").size()
        val joined = startCall(tapBanner(102))
        // in the meeting, the app reports it to the server
        waitUntil { stub.requests.contains("POST /api/v2/video") }
        assertEquals(8000000777L, ZoomSDK.getInstance().inMeetingService.currentMeetingNumber)
        // The call screen holds the joined call's id as a string.
        assertEquals(started.int("id").toString(), joined.viewModel.videocallId.value)
        leave(joined)
        assertEquals("FINISHED", started.str("status"))
        assertEquals(calls, stub.list("video_calls").size())

        // Marta again: a call three hours ahead -> the banner opens its reschedule screen
        val later = call(101, "SCHEDULED", "scheduled", 3)
        val reschedule = tapBanner(101)
        // A call three hours ahead is not started; the banner opens SchedulingFromChatActivity in
        // its "update" fragment with that call as JSON.
        assertEquals(SchedulingFromChatActivity::class.java.name, reschedule.component!!.className)
        assertEquals("update", reschedule.getStringExtra("fragment"))
        assertTrue(reschedule.getStringExtra("actualVideocall")!!.contains("\"id\":\"${later.int("id")}\""))
    }
}
