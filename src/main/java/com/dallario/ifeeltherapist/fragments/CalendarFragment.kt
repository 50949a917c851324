/*
 * Shows a paged two-month calendar made of the current month and the next. It marks days that have
 * events and lists the events for a chosen day below the calendar. onResume sets the two YearMonth
 * values on the view model and sets up the calendar again. Binding a month header then asks the
 * view model for that month's events, and the LiveData observers registered in onCreateView react
 * to the replies. The day binder reads those same LiveData values directly, so cells show new
 * results only when they are bound again. Both binders dereference the view model's months with
 * !!, so they rely on onResume having set them.
 */
package com.dallario.ifeeltherapist.fragments

import app.chat.CalendarEventAdapter
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import com.dallario.ifeeltherapist.viewmodels.CalendarViewModel
import com.kizitonwose.calendarview.CalendarView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.model.InDateStyle
import com.kizitonwose.calendarview.model.ScrollMode
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.Year
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import app.ui.listeners.CalendarNavListener
import app.ui.listeners.FragmentClickListener
import app.ui.listeners.MultiActionClickListener
import app.ui.LocaleUtils
import org.joda.time.format.DateTimeFormat
import v2.c_2
import v2.f_2
import v2.i_2

class CalendarFragment : Fragment() {

    companion object {
        /**
         * Added to 1 to give the day-of-month that starts each month's request range, so the range
         * begins on day 1.
         */
        const val DEFAULT_INDEX = 0
    }


    /**
     * Joda pattern used to parse each event's startTime; the trailing Z accepts a numeric offset
     * such as +0100.
     */
    val isoDateTimePattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    /**
     * Format of the range strings sent to the view model. It has minute resolution, so the seconds
     * passed for a month's end are dropped.
     */
    val dateTimePattern = "dd/MM/yyyy HH:mm"
    /**
     * Only first() is used, so Monday becomes the first column of each week.
     */
    val weekDays: Array<DayOfWeek> = arrayOf(
        DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY, DayOfWeek.THURSDAY,
        DayOfWeek.FRIDAY, DayOfWeek.SATURDAY, DayOfWeek.SUNDAY
    )

    val viewModel: CalendarViewModel by viewModels()

    lateinit var calendarView: CalendarView
    lateinit var hoursDay: RecyclerView
    lateinit var layoutNewEvent: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_calendar, container, false)

        calendarView = fragmentView.findViewById(R.id.calendarView)
        hoursDay = fragmentView.findViewById(R.id.hours_day)
        val prefs = ObfuscatedPreferences(App.accessor.instance, "ifeeltherapist_preferences", "PREFERENCES_KEY_PLACEHOLDER")
        viewModel.getToken()
        layoutNewEvent = fragmentView.findViewById(R.id.layout_create_new_event)

        // Each non-empty emission builds a new layout manager and adapter; a null or empty list
        // just hides the list. The host activity must be a BaseActivity, or the cast throws
        // ClassCastException.
        viewModel.nearbySelectableEvents.observe(viewLifecycleOwner) { events ->
            if(events != null && events.isNotEmpty()) {
                hoursDay.visibility = View.VISIBLE
                hoursDay.layoutManager = LinearLayoutManager(activity)
                hoursDay.adapter = CalendarEventAdapter(
                    requireActivity().layoutInflater,
                    events,
                    activity as BaseActivity,
                    CalendarVideoEventListener(this),
                    NoOpCalendarListener()
                )
            } else {
                hoursDay.visibility = View.GONE
            }
        }

        viewModel.currentMonthEventsList.observe(viewLifecycleOwner) { eventList ->
            if(eventList != null && eventList.isNotEmpty()){
                // The year comes from the clock and the month from the first event. For example, a
                // first startTime in month 5 gives YearMonth(this year, 5), which passes the check
                // below only when the current month is 5.
                val firstEventDate = YearMonth.of(Year.now().value, DateTimeFormat.forPattern(isoDateTimePattern).parseDateTime(eventList[0].startTime).monthOfYear)
                // The flag lets the calendar redraw the month (its event dots) only once per resume. Later
                // emissions for the same month are ignored until onResume clears the flag.
                if(firstEventDate.monthValue == viewModel.currentYearMonth!!.monthValue && !viewModel.isCurrentMonthHandled) {
                    viewModel.isCurrentMonthHandled = true
                    // Before the calendar has an adapter there is nothing to redraw, so the call is
                    // skipped and the flag stays set.
                    if(calendarView.adapter != null) {
                        calendarView.I(firstEventDate)
                    }
                }
            }
        }

        viewModel.nextMonthEventsList.observe(viewLifecycleOwner) { eventList ->
            if(eventList != null && eventList.isNotEmpty()){
                // The year is taken from nextYearMonth rather than the clock, so in December the
                // January events get the following year.
                val firstEventDate = YearMonth.of(viewModel.nextYearMonth!!.year, DateTimeFormat.forPattern(isoDateTimePattern).parseDateTime(eventList[0].startTime).monthOfYear)
                if(firstEventDate.monthValue == viewModel.nextYearMonth!!.monthValue && !viewModel.isNextMonthHandled) {
                    viewModel.isNextMonthHandled = true
                    if(calendarView.adapter != null) {
                        calendarView.I(firstEventDate)
                    }
                }
            }
        }

        // Cells are recycled, so b resets or reassigns every visible property on each bind instead
        // of relying on defaults from the layout.
        calendarView.dayBinder = object : c_2<DayViewHolder> {

            override fun a(view: View): DayViewHolder {
                return DayViewHolder(view)
            }

            override fun b(container: DayViewHolder, data: CalendarDay) {
                // Cleared first so a recycled cell that showed a dot does not keep it when the new
                // day has no event.
                container.eventImage.visibility = View.GONE
                container.dayText.text = data.date.dayOfMonth.toString()
                if (data.owner == DayOwner.THIS_MONTH) {
                    // The event image doubles as the selection highlight: it is tinted primary
                    // behind white text even when the day has no event.
                    if (data.date == viewModel.currentSelectedDate.value) {
                        container.dayText.setTextColor(Color.WHITE)
                        container.eventImage.visibility = View.VISIBLE
                        container.eventImage.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
                    } else {
                        container.dayText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_primary_dark))
                    }

                    // Obtener la imagen si se trata de un día con evento
                    if (viewModel.currentMonthEventsList.value != null) {
                        // Only month numbers are compared here, and events are then matched by day
                        // of month. For example, an event whose startTime falls on day 14 lights
                        // the cell with data.day 14. It gets the light tint unless that day is
                        // selected.
                        if (data.date.monthValue == viewModel.currentYearMonth!!.monthValue) {
                            val filter = viewModel.currentMonthEventsList.value!!.firstOrNull { event ->
                                DateTimeFormat.forPattern(isoDateTimePattern).parseDateTime(event.startTime).getDayOfMonth() == data.day
                            }
                            if(filter != null){
                                container.eventImage.visibility = View.VISIBLE
                                if (data.date == viewModel.currentSelectedDate.value) {
                                    container.eventImage.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
                                } else {
                                    container.eventImage.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.color_primary_light_2))
                                }
                            }
                        }
                    }

                    // Obtener la imagen si se trata de un día con evento
                    if (viewModel.nextMonthEventsList.value != null) {
                        // Same check for the next month. The two month numbers always differ, so
                        // at most one of these blocks marks a given cell.
                        if (data.date.monthValue == viewModel.nextYearMonth!!.monthValue) {
                            val filter = viewModel.nextMonthEventsList.value!!.firstOrNull { event ->
                                DateTimeFormat.forPattern(isoDateTimePattern).parseDateTime(event.startTime).getDayOfMonth() == data.day
                            }
                            if(filter != null){
                                container.eventImage.visibility = View.VISIBLE
                                if (data.date == viewModel.currentSelectedDate.value) {
                                    container.eventImage.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
                                } else {
                                    container.eventImage.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.color_primary_light_2))
                                }
                            }
                        }
                    }

                    // The listener gets the fragment, the bound day and the code 1.
                    container.dayLayout.setOnClickListener(
                        MultiActionClickListener(
                            this@CalendarFragment,
                            data,
                            1
                        )
                    )

                    // Indicador de día actual
                    if (data.day == LocalDate.now().dayOfMonth && data.date.monthValue == viewModel.currentYearMonth!!.monthValue) {
                        container.todayMarker.visibility = View.VISIBLE
                    } else {
                        // INVISIBLE rather than GONE keeps the marker's space reserved in the
                        // cell.
                        container.todayMarker.visibility = View.INVISIBLE
                    }
                } else {
                    // Day belonging to an adjacent month
                    container.dayText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                    // The empty listener replaces any listener left on a recycled cell, so taps on
                    // adjacent-month days do nothing.
                    container.dayLayout.setOnClickListener { }
                    container.todayMarker.visibility = View.INVISIBLE
                }
            }
        }

        calendarView.monthHeaderBinder = object : f_2<MonthHeaderViewHolder> {

            override fun a(view: View): MonthHeaderViewHolder {
                return MonthHeaderViewHolder(view)
            }

            override fun b(container: MonthHeaderViewHolder, calendarMonth: CalendarMonth) {
                // The month name is lowercased and then capitalized, so a name given as JANUARY
                // shows as January, followed by the year.
                container.headerText.text = "${calendarMonth.yearMonth.month.getDisplayName(TextStyle.FULL,
                    LocaleUtils.getLocale(requireActivity().resources)).lowercase().capitalize()} ${calendarMonth.year}"

                val formatter = DateTimeFormatter.ofPattern(dateTimePattern)
                // Request events for the month. Activate arrows at this point.
                when(calendarMonth.month){
                    // calendarMonth.month is compared with the plain month number. Because setup
                    // spans exactly these two months, each header falls into one branch. A header
                    // on the first month offers only the right arrow, and one on the second offers
                    // only the left.
                    viewModel.currentYearMonth!!.monthValue -> {
                        container.leftArrow.visibility = View.GONE
                        container.rightArrow.visibility = View.VISIBLE
                        container.rightArrow.setOnClickListener(
                            CalendarNavListener(
                                this@CalendarFragment,
                                calendarMonth,
                                0
                            )
                        )
                        // Requests run on every header bind, rebinds included. For a 30-day month
                        // the range is "01/MM/yyyy 00:00" to "30/MM/yyyy 23:59" once the formatter
                        // drops the seconds.
                        viewModel.getCurrentMonthEvents(
                            calendarMonth.yearMonth.atDay(DEFAULT_INDEX + 1).atStartOfDay().format(formatter),
                            calendarMonth.yearMonth.atEndOfMonth().atTime(23,59,59).format(formatter)
                        )
                    }
                    viewModel.nextYearMonth!!.monthValue -> {
                        container.rightArrow.visibility = View.GONE
                        container.leftArrow.visibility = View.VISIBLE
                        container.leftArrow.setOnClickListener(
                            CalendarNavListener(
                                this@CalendarFragment,
                                calendarMonth,
                                1
                            )
                        )
                        // Same range for the second month; its left arrow passes code 1 where the
                        // first month's right arrow passes 0.
                        viewModel.getNextMonthEvents(
                            calendarMonth.yearMonth.atDay(DEFAULT_INDEX + 1).atStartOfDay().format(formatter),
                            calendarMonth.yearMonth.atEndOfMonth().atTime(23,59,59).format(formatter)
                        )
                    }
                }

            }
        }

        // Click on the create-new-event layout
        layoutNewEvent.setOnClickListener(
            FragmentClickListener(
                this@CalendarFragment,
                2
            )
        )

        return fragmentView
    }

    /**
     * Looks up the day cell's views once by id, so binding a recycled cell does not search the
     * layout again.
     */
    class DayViewHolder(view: View) : i_2(view) {
        val dayText: TextView = view.findViewById(R.id.calendar_day_text)
        val dayLayout: RelativeLayout = view.findViewById(R.id.calendar_day_layout)
        val eventImage: ImageView = view.findViewById(R.id.image_event)
        val todayMarker: View = view.findViewById(R.id.today)
    }

    /**
     * Looks up the month header's title and both arrows once by id for reuse across binds.
     */
    class MonthHeaderViewHolder(view: View) : i_2(view) {
        val headerText: TextView = view.findViewById(R.id.headerTextView)
        val leftArrow: ImageView = view.findViewById(R.id.left_arrow)
        val rightArrow: ImageView = view.findViewById(R.id.right_arrow)
    }

    override fun onResume() {
        super.onResume()
        requireActivity().setTitle(getString(R.string.calendar))

        // Recomputed from the clock on every resume, so a month change while the fragment was
        // paused is picked up. plusMonths(1) rolls the year, so December is followed by January of
        // the next year.
        viewModel.currentYearMonth = YearMonth.now()
        viewModel.nextYearMonth = viewModel.currentYearMonth!!.plusMonths(1)

        // The calendar is limited to exactly these two months, with Monday as the first day of the
        // week.
        calendarView.setup(viewModel.currentYearMonth!!, viewModel.nextYearMonth!!, weekDays.first())

        val inDateStyle = InDateStyle.ALL_MONTHS
        // outDateStyle is read and written back with its own value, while inDateStyle is set to
        // ALL_MONTHS.
        val outDateStyle = calendarView.outDateStyle
        calendarView.Q = true
        calendarView.inDateStyle = inDateStyle
        calendarView.outDateStyle = outDateStyle
        // Six rows fit any month. For example, a 31-day month starting on a Sunday spans 1 + 4×7 +
        // 2 days, which is six Monday-based weeks.
        calendarView.maxRowCount = 6
        calendarView.hasBoundaries = true
        calendarView.Q = false
        calendarView.L()
        calendarView.scrollMode = ScrollMode.PAGED

        // Cleared after setup, so each month's observer may call the calendar once more during
        // this resume.
        viewModel.isCurrentMonthHandled = false
        viewModel.isNextMonthHandled = false

        // Reload data from selected date
        viewModel.currentSelectedDate.value?.also {
            // Reloads the list for the previously chosen day when returning to the fragment;
            // nothing is requested if no day is selected.
            requestEventsForDay(it)
        }

        // REFRESH LOGGED USER
        if(App.accessor.instance.loadStoredUser() != null) {
            // loggedUser is only assigned when a stored user exists; otherwise it keeps its
            // earlier value.
            viewModel.loggedUser.value = App.accessor.instance.loadStoredUser()!!
        }
    }

    /**
     * Sends the whole day as a range. For example, a date becomes "dd/MM/yyyy 00:00" to
     * "dd/MM/yyyy 23:59" with that day's numbers filled in.
     */
    fun requestEventsForDay(date: LocalDate) {
        val formatter = DateTimeFormatter.ofPattern(dateTimePattern)
        viewModel.getEventsForDay(
            date.atStartOfDay().format(formatter),
            date.atTime(23,59).format(formatter)
        )
    }

}
