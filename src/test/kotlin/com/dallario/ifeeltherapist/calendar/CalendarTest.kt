/*
 * Robolectric tests for the therapist's calendar screen, run against a local BackendStub whose
 * "video_events" list acts as the server's event store. setUp points ServerConfig at the stub and
 * writes the credentials, token, user and cable id that a login would leave, so each test starts
 * signed in; tearDown stops the stub. Each test seeds one-hour events for tomorrow, opens the
 * calendar through MainActivity's drawer, lays out the month and hour RecyclerViews by hand so
 * their view holders exist, and clicks cells, forms and dialogs. settle pumps the main looper
 * between steps until background calls land. Assertions check the stub's recorded requests, its
 * stored events and the rows the list shows.
 */
package com.dallario.ifeeltherapist.calendar

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.util.ServerConfig
import backend.BackendStub
import backend.CalendarRoutes
import backend.int
import backend.str
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.CalendarActivity
import com.dallario.ifeeltherapist.activities.MainActivity
import com.dallario.ifeeltherapist.domain.UserBO
import com.dallario.ifeeltherapist.fragments.CalendarFragment
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Calendar jobs: month and day events, create, edit/move and delete an event. */
@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    private lateinit var stub: BackendStub
    private lateinit var activity: CalendarActivity
    // tomorrow, so the event can still be edited and deleted
    private val day: LocalDate = LocalDate.now().plusDays(1)

    @Before
    fun setUp() {
        // A new stub per test, so seeded events and recorded requests never carry over between
        // tests.
        stub = BackendStub()
        // This must be set before any activity is built, so that every request from the app goes
        // to the stub's address.
        ServerConfig.SERVICES_URL = stub.start()
        // the state a login leaves behind
        stub.users()[0].addProperty("token", "calendar-token")
        val app = App.instance
        AuthLogic.Holder.instance.saveCredentials(app, "ana.therapist@example.com", "correct-horse-42")
        // The token matches the one added to the stub's first user above, so the app's requests
        // authenticate against that user.
        AuthLogic.Holder.instance.saveToken(AuthLogic.Holder.instance.getPreferences(app), "calendar-token")
        // Id 7 is the same therapist id that seed passes to CalendarRoutes.event, and "cable-7" is
        // the cable id connected on the next line.
        app.saveUser(UserBO(7, "ana.therapist@example.com", "Ana", "Ana", "Lopez", "en", true, "cable-7"))
        app.connectCable("cable-7")
    }

    @After
    fun tearDown() = stub.shutdown()

    /**
     * Builds a one-hour event on tomorrow at [hour] in the system zone and stores it in the stub;
     * for example seed(10, 101) gives 10:00–11:00 for patient 101. A null patientId makes a free
     * slot, which the list shows as the "available" text. The object is returned so a test can
     * read fields such as id_start later.
     */
    private fun seed(hour: Int, patientId: Int?): JsonObject {
        val from = day.atTime(hour, 0).atZone(ZoneId.systemDefault())
        val e = CalendarRoutes.event(stub, 7, from, from.plusHours(1), patientId, 0)
        stub.list("video_events").add(e)
        return e
    }

    /** Runs the main looper while background calls finish: briefly, or until [until] holds (at most ~5 s). */
    private fun settle(until: (() -> Boolean)? = null) {
        // Without a condition this runs 10 rounds, about 300 ms of sleeps; with one it runs up to
        // 150 rounds of 30 ms, about 4.5 s. If the condition never holds it returns quietly, and
        // the next assertion reports the failure.
        repeat(if (until == null) 10 else 150) {
            // idle runs the tasks already queued on the main thread; the sleep that follows gives
            // background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle()
            if (until?.invoke() == true) return
            Thread.sleep(30)
        }
    }

    /** Drawer -> calendar: MainActivity starts CalendarActivity, which is then brought up. */
    private fun openCalendar() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.onNavigationItemSelected(main.navigationView.menu.findItem(R.id.calendar))
        // Robolectric records the started activity but does not launch it, so its intent is taken
        // here and used to build CalendarActivity by hand.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CalendarActivity::class.java.name, intent.component!!.className)
        activity = Robolectric.buildActivity(CalendarActivity::class.java, intent).setup().get()
        // Waits until the month adapter exists and a month holder is bound, before scrolling.
        settle { calendar().adapter != null && monthRoot() != null }
        // Tomorrow can fall in the next month (on the last day of a month), so the grid is
        // scrolled to tomorrow's month; the second settle waits for the rebind.
        calendar().scrollToMonth(YearMonth.from(day))
        settle { monthRoot() != null }
    }

    /**
     * first() throws if no CalendarFragment is attached, which makes the test fail at the lookup.
     */
    private fun calendarFragment() =
        activity.supportFragmentManager.fragments.filterIsInstance<CalendarFragment>().first()

    private fun calendar() = calendarFragment().calendarView

    private fun monthRoot(): ViewGroup? {
        val rv = calendar()
        // Robolectric never draws, so the RecyclerView is measured (1080 px wide, at most 1400 px
        // tall) and laid out here so that it creates and binds its holders.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, rv.measuredWidth, rv.measuredHeight)
        // The cast assumes a LinearLayoutManager; when nothing is visible, no holder is found and
        // null is returned.
        val pos = (rv.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).findFirstVisibleItemPosition()
        return rv.findViewHolderForAdapterPosition(pos)?.itemView as ViewGroup?
    }

    /** The day cell of [date] in the shown month: in-dates (23..31) open the grid and out-dates (1..13) close it. */
    private fun cell(date: LocalDate): View {
        // A month grid can show the same day number twice, as a trailing day of the previous month
        // and a leading day of the next.
        val cells = descendants(monthRoot()!!).filter {
            it.id == R.id.calendar_day_layout && it.findViewById<TextView>(R.id.calendar_day_text).text == date.dayOfMonth.toString()
        }
        // Day 30 may match a leading 30 from the previous month and the real 30, so the last match
        // is taken; day 2 may match the real 2 and a trailing 2 at the end, so the first is taken.
        // With no match, first or last throws.
        return if (date.dayOfMonth > 14) cells.last() else cells.first()
    }

    /**
     * Depth-first list of [v] and everything below it, with [v] first.
     */
    private fun descendants(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { descendants(v.getChildAt(it)) } else emptyList()

    private fun hourList(): RecyclerView = activity.findViewById(R.id.hours_day)

    /** The calendar's event list shows [count] rows (false while another screen replaces the calendar). */
    private fun listShows(count: Int) = activity.findViewById<RecyclerView?>(R.id.hours_day)?.let {
        // A count of 0 means the list is hidden; any other count means it is visible and the
        // adapter holds exactly that many rows. The final == true turns a missing view (null) into
        // false.
        if (count == 0) it.visibility == View.GONE else it.visibility == View.VISIBLE && it.adapter?.itemCount == count
    } == true

    private fun rowTexts(): List<String> {
        val list = hourList()
        // The same manual layout pass as in monthRoot; only children laid out within 1400 px are
        // read, so rows below that height would not appear.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.event).text.toString() }
    }

    private fun selectDay() {
        cell(day).performClick()
        // Waits for at least one row, so this fits only days that hold an event.
        settle { hourList().visibility == View.VISIBLE && (hourList().adapter?.itemCount ?: 0) > 0 }
    }

    /**
     * The stub's stored events, read after the app's requests have changed them.
     */
    private fun events() = stub.list("video_events").map { it.asJsonObject }

    @Test
    fun monthShowsEventDaysAndDayListsItsEvents() {
        seed(10, 101)
        seed(12, null)
        openCalendar()
        // Opening the month fetches its events with a start_time query.
        assertTrue(stub.requests.any { it.startsWith("GET /api/v2/video_events?start_time=") })
        // image_event is the marker a day cell shows when it has events.
        settle { cell(day).findViewById<ImageView>(R.id.image_event).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, cell(day).findViewById<ImageView>(R.id.image_event).visibility)

        selectDay()
        // Rows follow hour order: the 10:00 event with patient 101 shows the patient's nickname
        // and plan, and the free 12:00 slot shows calendar_available.
        assertEquals(listOf("Marta (Regular)", activity.getString(R.string.calendar_available)), rowTexts())

        // the header's arrow pages to the other month
        val month = YearMonth.from(day)
        // If tomorrow is still in this month, the grid pages forward; otherwise tomorrow is
        // already next month, so it pages back to this month.
        val arrowId = if (month == YearMonth.now()) R.id.right_arrow else R.id.left_arrow
        monthRoot()!!.findViewById<ImageView>(arrowId).performClick()
        settle()
        assertEquals(if (month == YearMonth.now()) month.plusMonths(1) else month.minusMonths(1), calendar().findFirstVisibleMonth()!!.yearMonth)
    }

    @Test
    fun createsAVideoSessionForTheSelectedDay() {
        openCalendar()
        // No events are seeded, so a plain click and settle are used; selectDay would wait for
        // rows that never come.
        cell(day).performClick()
        settle()
        activity.findViewById<View>(R.id.layout_create_new_event).performClick()
        // The create form loads the therapist's active patients before the patient spinner can
        // fill.
        settle { stub.requests.any { it.startsWith("GET /api/v2/video_events/active_patients") } }
        activity.findViewById<Spinner>(R.id.available_or_videoevent).setSelection(0)
        settle { (activity.findViewById<Spinner>(R.id.patient).adapter?.count ?: 0) > 0 }
        assertEquals("Marta", activity.findViewById<Spinner>(R.id.patient).selectedItem)
        activity.findViewById<View>(R.id.ok).performClick()
        settle { listShows(1) }

        val created = events().single()
        assertEquals(101, created.int("patient_id"))
        // 08:00 is the start the form fills in itself; the test never picks a time.
        assertTrue(created.str("start_time")!!.startsWith("${day}T08:00"))
        assertEquals(listOf("Marta (Regular)"), rowTexts())
    }

    /** Opens Marta's event, picks [hour] of the same day in the start field's pickers and saves. */
    private fun moveMartaTo(hour: Int) {
        // Called only for its layout pass, so that hourList has children to search.
        rowTexts()
        (0 until hourList().childCount).map { hourList().getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.event).text == "Marta (Regular)" }.findViewById<View>(R.id.layout).performClick()
        // The edit screen has loaded once its date field shows text.
        settle { activity.findViewById<TextView?>(R.id.date)?.text?.isNotEmpty() == true }
        activity.findViewById<View>(R.id.date).performClick()
        val datePicker = ShadowDialog.getLatestDialog() as android.app.DatePickerDialog
        // DatePicker months count from 0, hence the - 1. Confirming the date opens the
        // TimePickerDialog read below, so the two dialogs must be handled in this order.
        datePicker.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        val timePicker = ShadowDialog.getLatestDialog() as android.app.TimePickerDialog
        timePicker.updateTime(hour, 0)
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // Saves only; each caller then waits for its own outcome.
        activity.findViewById<View>(R.id.ok).performClick()
    }

    private fun assertMartaAt(hour: Int) {
        val marta = events().single { it.int("patient_id") == 101 }
        // The hour is zero-padded, so hour 8 expects start "T08:00:00.000" and end
        // "T09:00:00.000"; the event keeps its one-hour length. Only the prefix is checked, not
        // the zone offset that follows it.
        assertTrue(marta.str("start_time")!!.startsWith("${day}T%02d:00:00.000".format(hour)))
        assertTrue(marta.str("time_end")!!.startsWith("${day}T%02d:00:00.000".format(hour + 1)))
    }

    @Test
    fun movesAnEventEarlierAndLaterOntoAvailableSlotsButNotOntoATakenHour() {
        // Four rows: free at 8, patient 101 at 10, free at 12, patient 102 at 15.
        seed(8, null)
        seed(10, 101)
        seed(12, null)
        seed(15, 102)
        openCalendar()
        selectDay()
        // earlier: PUT refused (the hour holds a slot) -> verify_slot 08:00-09:00 -> free the slot, drop the old event, create
        moveMartaTo(8)
        // The free 8:00 slot is taken by the moved event, so the list goes from four rows to
        // three.
        settle { activity.findViewById<View?>(R.id.ok) == null && listShows(3) }
        assertMartaAt(8)
        // later, to the free hour right before Jon's, then to the one right after it
        moveMartaTo(14)
        // 14:00 had no slot, so the count stays 3: free 12, patient 101 at 14 and patient 102 at
        // 15, the order checked below.
        settle { activity.findViewById<View?>(R.id.ok) == null && listShows(3) }
        assertMartaAt(14)
        assertEquals(listOf("Available", "Marta (Regular)", "Jon (Regular)"), rowTexts())
        moveMartaTo(16)
        settle { activity.findViewById<View?>(R.id.ok) == null && listShows(3) }
        assertMartaAt(16)
        // onto Jon's hour: refused, Marta's event stays
        moveMartaTo(15)
        // 15:00 belongs to patient 102; the refusal arrives as an ErrorDialog fragment whose
        // "message" argument carries the server's text.
        settle { activity.supportFragmentManager.findFragmentByTag("ErrorDialog") != null }
        assertEquals("The slot is already taken", activity.supportFragmentManager.findFragmentByTag("ErrorDialog")!!.arguments!!.getString("message"))
        assertMartaAt(16)
    }

    @Test
    fun deletesAnEventAfterConfirmation() {
        val session = seed(10, 101)
        openCalendar()
        selectDay()
        // The only seeded event is the first row.
        hourList().getChildAt(0).findViewById<View>(R.id.layout).performClick()
        settle { activity.findViewById<View?>(R.id.delete) != null }
        activity.findViewById<View>(R.id.delete).performClick()
        settle()
        // Delete asks for confirmation first; the positive button sends the request.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { activity.findViewById<View?>(R.id.delete) == null && listShows(0) }

        // The DELETE path uses the event's id_start field.
        assertTrue(stub.requests.contains("DELETE /api/v2/video_events/${session.int("id_start")}"))
        assertTrue(events().isEmpty())
        assertEquals(View.GONE, hourList().visibility)
    }
}
