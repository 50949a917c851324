/*
 * Checks PatientActivity's profile screen against a BackendStub with a therapist already logged
 * in. openPatientProfile launches the screen with a patient id and waits until the name is loaded.
 * Tests then read the profile fields or follow a survey link. answersFrom turns a link tap into a
 * SurveyInfoActivity built from the recorded Intent, then lays out its answers list. It returns
 * the tag and answer pairs in adapter order.
 */
package com.dallario.ifeeltherapist.broadcast

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStub
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.PatientActivity
import com.dallario.ifeeltherapist.activities.SurveyInfoActivity
import com.dallario.ifeeltherapist.fragments.PatientProfileFragment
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

@RunWith(RobolectricTestRunner::class)
class PatientProfileTest {
    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        stub = startLoggedInBackend()
    }

    @After
    fun tearDown() = stub.shutdown()

    /** Taps a profile link and starts the survey screen it asks for; returns the answers shown. */
    private fun answersFrom(activity: PatientActivity, link: Int): List<Pair<String, String>> {
        activity.findViewById<android.view.View>(link).performClick()
        // The tap only records the Intent; the survey screen is built from it by hand below.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SurveyInfoActivity::class.java.name, next.component!!.className)
        val survey = Robolectric.buildActivity(SurveyInfoActivity::class.java, next).setup().get()
        val list = survey.findViewById<RecyclerView>(R.id.survey_answers__list__survey)
        // Answers arrive from the stub asynchronously, so the loop waits for a non-empty adapter.
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // The list is given a 1920 px height so every answer row gets a view holder before it is
        // read.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.adapter!!.itemCount).map {
            val row = list.findViewHolderForAdapterPosition(it)!!.itemView
            row.findViewById<TextView>(R.id.tag).text.toString() to row.findViewById<TextView>(R.id.answer).text.toString()
        }
    }

    @Test
    fun profileShowsPlanActiveUntilAndSessions() {
        val (_, fragment) = openPatientProfile(101)
        assertEquals("Marta", fragment.nameText.text.toString())
        assertEquals("Monthly plan", fragment.planText.text.toString())
        // Only the pattern and the year 2027 are checked, not the day or the time.
        assertTrue(Regex("\\d\\d/\\d\\d/2027 \\d\\d:\\d\\d").matches(fragment.activeUntilText.text))
        assertEquals("Spanish", fragment.nationalityText.text.toString())
        // Checks only that the text begins with 2, the remaining videocall count.
        assertTrue(fragment.remainingVideocallsText.text.toString().startsWith("2"))
    }

    @Test
    fun onboardingAnswers() {
        val (activity, _) = openPatientProfile(101)
        val answers = answersFrom(activity, R.id.survey_info)
        assertEquals("What brings you to therapy?" to "Work stress and poor sleep", answers.first())
        // Patient 101 has exactly two onboarding answers.
        assertEquals(2, answers.size)
    }

    @Test
    fun cancellationAnswers() {
        // Patient 103 is the one whose cancellation answers are read, through the
        // secondary_answers link.
        val (activity, _) = openPatientProfile(103)
        val answers = answersFrom(activity, R.id.secondary_answers)
        assertEquals(listOf("Why are you cancelling?" to "I feel much better now", "Would you recommend the service?" to "Yes"), answers)
    }
}
