/*
 * Checks the screens reached from patient 101's profile: the journal list, a journal entry's
 * detail with its tools, the weekly mood chart and its factor dialog, monthly survey scores, and
 * achievements. Each test opens the profile on a fresh stub, switches the profile's container
 * fragment by clicking a tab, and waits with waitUntil for the asynchronous loads. Assertions
 * compare the rendered texts with the stub's data. They also check stub.requests for the exact API
 * paths the screens called. rows lays out a RecyclerView so every adapter position has a holder,
 * and start consumes the next started Intent and builds that activity.
 */
package com.dallario.ifeeltherapist.journal

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStub
import backend.obj
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.AchievementsActivity
import com.dallario.ifeeltherapist.activities.JournalDetailActivity
import com.dallario.ifeeltherapist.activities.PatientActivity
import com.dallario.ifeeltherapist.activities.ScoreActivity
import com.dallario.ifeeltherapist.broadcast.openPatientProfile
import com.dallario.ifeeltherapist.broadcast.startLoggedInBackend
import com.dallario.ifeeltherapist.broadcast.waitUntil
import com.dallario.ifeeltherapist.content.ContentTestSupport.toolDetail
import com.dallario.ifeeltherapist.fragments.InsightsFragment
import com.dallario.ifeeltherapist.fragments.JournalFragment
import com.dallario.ifeeltherapist.fragments.PatientProfileFragment
import com.dallario.ifeeltherapist.fragments.RecurringSurveyScoreCategoryFragment
import com.google.gson.JsonArray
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
import org.robolectric.shadows.ShadowDialog
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/** Journal, journal detail, insights, survey scores and achievements, each reached from a patient's profile. */
@RunWith(RobolectricTestRunner::class)
class JournalInsightsTest {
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

    /**
     * openPatientProfile returns a pair; only its first element, the activity, is used here.
     */
    private fun openProfile(patientId: Int): PatientActivity = openPatientProfile(patientId).first

    private fun rows(list: RecyclerView): List<View> {
        // Width exactly 1080, height at most 4000; a row beyond the laid-out height has no holder
        // and the !! below throws, so the lists checked here must fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Fails if the view has no view with that id.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun openInsights(activity: PatientActivity): InsightsFragment {
        activity.findViewById<View>(R.id.insights).performClick()
        // Waits until the container holds InsightsFragment, then returns it.
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.container) is InsightsFragment }
        return activity.supportFragmentManager.findFragmentById(R.id.container) as InsightsFragment
    }

    private fun <T : FragmentActivity> start(from: FragmentActivity, type: Class<T>): T {
        // Consumes the next Intent started from the activity, asserts its target class, and builds
        // that activity with setup.
        val next = shadowOf(from).nextStartedActivity
        assertEquals(type.name, next.component!!.className)
        return Robolectric.buildActivity(type, next).setup().get()
    }

    @Test
    fun journalListsThePatientsEntries() {
        val activity = openProfile(101)
        activity.findViewById<View>(R.id.journal).performClick()
        // Waits for the JournalFragment and its adapter before laying out the rows.
        waitUntil { (activity.supportFragmentManager.findFragmentById(R.id.container) as? JournalFragment)?.recyclerView?.adapter != null }
        val journal = activity.supportFragmentManager.findFragmentById(R.id.container) as JournalFragment
        val rows = rows(journal.recyclerView)
        // The list mixes journal entries with tool entries such as "Box breathing", in this order.
        assertEquals(listOf("Sleeping better", "I feel good", "Box breathing", "I feel sad"), rows.map { text(it, R.id.title) })
        assertEquals("A walk with my sister helped.", text(rows[1], R.id.text))
    }

    @Test
    fun journalEntryShowsTheToolsOfThatDayAndAToolOpensIt() {
        val activity = openProfile(101)
        activity.findViewById<View>(R.id.journal).performClick()
        waitUntil { (activity.supportFragmentManager.findFragmentById(R.id.container) as? JournalFragment)?.recyclerView?.adapter != null }
        val journal = activity.supportFragmentManager.findFragmentById(R.id.container) as JournalFragment
        val rows = rows(journal.recyclerView)

        // Row 1 is a journal entry; clicking it starts JournalDetailActivity.
        rows[1].performClick()
        val detail = start(activity, JournalDetailActivity::class.java)
        val tools = detail.findViewById<RecyclerView>(R.id.exercises)
        // The day's tools load asynchronously after the detail opens.
        waitUntil { (tools.adapter?.itemCount ?: 0) > 0 }
        assertEquals("I feel good", detail.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("A walk with my sister helped.", detail.findViewById<TextView>(R.id.text).text.toString())
        assertEquals(1, tools.adapter!!.itemCount)
        // Tools are fetched by the journey id 9003 and the patient id.
        assertTrue(stub.requests.any { it.startsWith("GET /api/v3/therapists/journeys/9003/get_tools?patient_id=101") })

        // A tool entry (a podcast, an exercise) opens that tool's detail, loaded by its id and language
        for ((position, content) in listOf(0 to "07:40", 2 to "Breathe in for four, hold for four, out for four, hold for four.")) {
            rows[position].performClick()
            val tool = toolDetail(shadowOf(activity).nextStartedActivity)
            assertEquals(text(rows[position], R.id.title), text(tool, R.id.title))
            // The content may sit in either field, so one check covers both tool types.
            assertTrue(content in listOf(text(tool, R.id.duration), text(tool, R.id.exercise_text)))
        }
        // Both tools were loaded by id with the "en" locale.
        assertTrue(stub.requests.containsAll(listOf("GET /api/v3/therapists/tools/podcasts/2?locale=en", "GET /api/v3/therapists/tools/exercises/12?locale=en")))
    }

    @Test
    fun insightsDrawTheWeeksMoodsAndAMoodShowsItsFactors() {
        // Today at a fixed 09:00 with zero seconds and nanoseconds, so the mood falls on today's
        // date in the chart.
        val today = OffsetDateTime.now().withHour(9).withMinute(0).withSecond(0).withNano(0)
        // Adds a mood of 5 with factor ids 2 and 4 for patient 101, timestamped today with a
        // numeric offset.
        stub.list("journeys").add(obj("id" to "9100", "patient_id" to 101, "mood_id" to "5", "comment" to "",
            "factor_ids" to JsonArray().apply { add("2"); add("4") },
            "created_at" to DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(today)))
        val insights = openInsights(openProfile(101))

        // Waits until the chart has data.
        waitUntil { (insights.chart.getData()?.entryCount ?: 0) > 0 }
        // single() asserts the current week holds exactly this one mood.
        val entry = insights.chart.getData()!!.dataSets[0].entries.single()
        // x is the day index from Monday as 0; for example a Wednesday, dayOfWeek 3, gives 2.0.
        assertEquals((today.dayOfWeek.value - 1).toFloat(), entry.x)
        // y is the mood id, 5.
        assertEquals(5f, entry.y)
        assertTrue(entry.icon != null)
        // Monday of the current week; the request spans it to Monday plus six days.
        val monday = LocalDate.now().with(DayOfWeek.MONDAY)
        assertTrue(stub.requests.any { it.contains("journeys/graphic?start_date=$monday&end_date=${monday.plusDays(6)}&patient_id=101") })

        val moods = insights.view!!.findViewById<RecyclerView>(R.id.moods)
        // Tapping the mood row opens a dialog listing its factors.
        rows(moods)[0].findViewById<LinearLayout>(R.id.layout).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val factors = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.list)
        // Factor ids 2 and 4 are shown as "Family" and "Exercise".
        assertEquals(listOf("Family", "Exercise"), rows(factors).map { text(it, R.id.title) })

        // Kept to tell new chart data from the old by identity.
        val before = insights.chart.getData()
        insights.view!!.findViewById<View>(R.id.previous).performClick()
        // Last week runs from the previous Monday to the Sunday before this Monday, inclusive.
        val lastWeek = monday.minusWeeks(1)..monday.minusDays(1)
        // Counts the stub's moods for patient 101 dated in last week, parsed with the same pattern
        // they were written with.
        val expected = stub.list("journeys").map { it.asJsonObject }.count {
            it.has("mood_id") && it.get("patient_id").asInt == 101 &&
                OffsetDateTime.parse(it.get("created_at").asString, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")).toLocalDate() in lastWeek
        }
        // Requires both a new data object and the expected count, so old data with a matching
        // count is not accepted.
        waitUntil { insights.chart.getData() !== before && insights.chart.getData()!!.entryCount == expected }
        assertTrue(stub.requests.any { it.contains("journeys/graphic?start_date=${lastWeek.start}&end_date=${lastWeek.endInclusive}") })
        assertEquals(expected, insights.chart.getData()!!.entryCount)
    }

    @Test
    fun surveyScoresByMonthAndCategory() {
        val insights = openInsights(openProfile(101))
        insights.view!!.findViewById<View>(R.id.scores).performClick()
        val scores = start(insights.requireActivity(), ScoreActivity::class.java)
        // Waits for the score panel to become visible.
        waitUntil { scores.findViewById<View>(R.id.score_info)?.visibility == View.VISIBLE }
        assertEquals("71%", scores.findViewById<TextView>(R.id.percentage_text).text.toString())
        val categories = rows(scores.findViewById(R.id.recycler_view))
        assertEquals(listOf("Mood", "Sleep", "Social life"), categories.map { text(it, R.id.title) })

        // Index 1 is "Sleep"; tapping it opens that category's fragment.
        categories[1].findViewById<View>(R.id.layout_category).performClick()
        // Waits until a category fragment shows a title, since its data loads after it is added.
        waitUntil { scores.supportFragmentManager.fragments.any { it is RecurringSurveyScoreCategoryFragment && it.view?.findViewById<TextView>(R.id.title)?.text?.isNotEmpty() == true } }
        val category = scores.supportFragmentManager.fragments.last { it is RecurringSurveyScoreCategoryFragment }.requireView()
        assertEquals("Sleep", text(category, R.id.title))
        assertEquals("66 out of 100", text(category, R.id.subtitle))
        // "more" opens a dialog explaining the score.
        category.findViewById<View>(R.id.more).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("The sleep score comes from the monthly survey answers.",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text).text.toString())
    }

    @Test
    fun achievementsShowTheEarnedBadgesByCategory() {
        val insights = openInsights(openProfile(101))
        insights.view!!.findViewById<View>(R.id.achievements).performClick()
        val achievements = start(insights.requireActivity(), AchievementsActivity::class.java)
        val container = achievements.findViewById<LinearLayout>(R.id.layout_container)
        // Waits until the category sections have been added.
        waitUntil { container.childCount > 0 }
        // Children 0 and 1 are the Journal header and its list; 3 and 4 are the Tools header and
        // its list.
        assertEquals("Journal", (container.getChildAt(0) as TextView).text.toString())
        val journalBadges = rows(container.getChildAt(1) as RecyclerView)
        assertEquals(listOf("First entry"), journalBadges.map { text(it, R.id.title) })
        val toolsBadges = rows(container.getChildAt(4) as RecyclerView)
        assertEquals("Tools", (container.getChildAt(3) as TextView).text.toString())
        assertEquals(listOf("First exercise"), toolsBadges.map { text(it, R.id.title) })
    }
}
