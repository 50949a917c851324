/*
 * Shows one patient's week of insights. onCreateView reads the arguments into the view model,
 * binds the views and sets the current week. It wires week navigation to a shared date holder,
 * observes the view model and requests the graphics for the week. showGraphics fills the texts and
 * lists and turns each journal of the week into a chart point. A point with no emoji is added at
 * once; one with an emoji is handed to EntryImageTarget, and a redraw is posted whenever an emoji
 * finishes loading.
 */
package com.dallario.ifeeltherapist.fragments

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.MoodAdapter
import app.ui.listeners.ChartUpdateTask
import app.ui.listeners.EntryImageTarget
import app.ui.listeners.InsightsClickListener
import app.ui.listeners.InsightsMoodListener
import app.ui.listeners.InsightsObserver
import app.ui.listeners.WeekNavigationListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.MoodBO
import com.dallario.ifeeltherapist.domain.graphic.GraphicsBO
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.viewmodels.InsightsViewModel
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.google.gson.Gson
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoUnit
import kotlin.jvm.internal.Ref
import ui.adapter.StreakDayAdapter

/**
 * A patient's insights for one week (Monday to Sunday): the moods of the week drawn on a chart
 * with their emoji, week navigation, the moods as a list (a tap shows its factors), the streak,
 * and links to the survey scores and the achievements. Arguments: "actualPatient" (the patient
 * id) and "patient" (the patient as Gson JSON).
 */
class InsightsFragment : Fragment() {

    /**
     * Scoped to this fragment, so the loaded data survives a configuration change.
     */
    val viewModel: InsightsViewModel by viewModels()

    lateinit var chart: LineChart
    var currentMood: MoodBO? = null

    /** Format of the start_date and end_date sent for the chart. */
    val dateFormat = "yyyy-MM-dd"
    /**
     * Set by updateDateRange, which onCreateView calls before the first load; reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var weekStart: LocalDateTime
    lateinit var weekEnd: LocalDateTime

    /** One label per day of the shown week, Monday first; the chart's x axis reads them. */
    val dayWeek = ArrayList<String>()

    /**
     * The journal date pattern; Z reads an offset such as +0200, with no colon.
     */
    private val journalDateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")

    private lateinit var weekText: TextView
    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    private lateinit var moodTitle: TextView
    private lateinit var moodsList: RecyclerView
    private lateinit var streakList: RecyclerView
    private lateinit var streakText: TextView
    private lateinit var achievementsText: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_insights, container, false)
        // Without arguments, the view model keeps its values. A missing actualPatient reads as 0.
        arguments?.let { args ->
            viewModel.selectedIndex = args.getInt("actualPatient")
            // The patient is replaced only when the argument string is present.
            args.getString("patient")?.let { viewModel.patient = Gson().fromJson(it, PatientBO::class.java) }
        }
        chart = view.findViewById(R.id.chart)
        weekText = view.findViewById(R.id.week)
        title = view.findViewById(R.id.title)
        subtitle = view.findViewById(R.id.subtitle)
        moodTitle = view.findViewById(R.id.mood_title)
        moodsList = view.findViewById(R.id.moods)
        streakList = view.findViewById(R.id.streak)
        streakText = view.findViewById(R.id.streak_text)
        achievementsText = view.findViewById(R.id.achievements_text)
        moodsList.layoutManager = LinearLayoutManager(requireContext())
        // The streak days scroll sideways.
        streakList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)

        // A mutable holder shared by both week listeners, so previous and next move the same date.
        val dateTime = Ref.ObjectRef<LocalDateTime>()
        dateTime.element = LocalDateTime.now()
        // Must run before loadGraphics below, which reads weekStart and weekEnd.
        updateDateRange(dateTime.element)
        // The two week listeners differ only in their last argument, 0 here and 1 for next.
        view.findViewById<ImageView>(R.id.previous).setOnClickListener(WeekNavigationListener(dateTime, this, 0))
        view.findViewById<ImageView>(R.id.next).setOnClickListener(WeekNavigationListener(dateTime, this, 1))
        view.findViewById<View>(R.id.scores).setOnClickListener(InsightsClickListener(this, 0))
        view.findViewById<View>(R.id.achievements).setOnClickListener(InsightsClickListener(this, 1))

        // Null graphics are ignored. Observers tied to viewLifecycleOwner stop when the view is
        // destroyed.
        viewModel.graphics.observe(viewLifecycleOwner) { graphics -> if (graphics != null) showGraphics(graphics) }
        viewModel.factors.observe(viewLifecycleOwner, InsightsObserver(this, 0))
        viewModel.error.observe(viewLifecycleOwner, InsightsObserver(this, 1))
        viewModel.loading.observe(viewLifecycleOwner, InsightsObserver(this, 2))

        val formatter = DateTimeFormatter.ofPattern(dateFormat)
        // Both ends are sent as yyyy-MM-dd, from the Monday to the Sunday of the shown week.
        viewModel.loadGraphics(formatter.format(weekStart), formatter.format(weekEnd), viewModel.selectedIndex)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Without a toolbar or its title_custom view, nothing is set.
        requireActivity().findViewById<Toolbar>(R.id.toolbar)
            ?.findViewById<TextView>(R.id.title_custom)?.text = getString(R.string.insights)
    }

    /**
     * Sets the shown week to the Monday-to-Sunday week holding [dateTime], with its day labels and
     * the week text.
     */
    fun updateDateRange(dateTime: LocalDateTime) {
        // Moves back to the Monday of the same week, so a Sunday goes back six days. weekEnd is
        // that week's Sunday at midnight.
        weekStart = dateTime.toLocalDate().with(DayOfWeek.MONDAY).atStartOfDay()
        weekEnd = weekStart.plusDays(6)
        // Labels use the device's locale, such as "Mon 3".
        val dayFormatter = DateTimeFormatter.ofPattern("EEE d")
        // Cleared first, so moving between weeks replaces the seven labels instead of adding more.
        dayWeek.clear()
        for (i in 0..6) dayWeek.add(dayFormatter.format(weekStart.plusDays(i.toLong())))
        weekText.text = DateTimeFormatter.ofPattern("dd/MM").format(weekStart) + " - " +
                DateTimeFormatter.ofPattern("dd/MM/yyyy").format(weekEnd)
    }

    private fun showGraphics(graphics: GraphicsBO) {
        // Data can arrive after the fragment is detached; the views are then left untouched.
        if (activity == null || !isAdded) return
        title.text = graphics.title
        subtitle.text = graphics.subtitle
        moodTitle.text = graphics.moodTitle
        // New adapters are built for each result, replacing the previous week's rows.
        moodsList.adapter = MoodAdapter(layoutInflater, graphics.moods, InsightsMoodListener(this), requireContext())
        streakList.adapter = StreakDayAdapter(layoutInflater, graphics.streakFaces, Glide.with(this))
        streakText.text = getString(R.string.insights_streak, graphics.streakWeekly, graphics.streakGlobal)
        achievementsText.text = getString(R.string.insights_achievements, graphics.completedAchievements, graphics.totalAchievements)

        // Each mood of the week becomes a point: x is its day (0 = Monday), y its score, and its
        // emoji is the point's icon once loaded.
        val entries = ArrayList<Entry>()
        val weekDay = weekStart.toLocalDate()
        for (journal in graphics.journals) {
            // A journal whose date does not parse is skipped, not drawn.
            val day = try {
                OffsetDateTime.parse(journal.date, journalDateFormat).toLocalDate()
            } catch (e: DateTimeParseException) {
                continue
            }
            // Counts whole days from Monday: a Wednesday journal gives x = 2, and one from another
            // week falls outside 0..6.
            val x = ChronoUnit.DAYS.between(weekDay, day)
            // A score that is not a number gives null, and that journal is skipped.
            val y = journal.score.toFloatOrNull()
            if (x !in 0..6 || y == null) continue
            if (journal.emoji.isEmpty()) {
                entries.add(Entry(x.toFloat(), y))
                continue
            }
            // The x value is handed to the image target in a mutable float holder.
            val xRef = Ref.FloatRef()
            xRef.element = x.toFloat()
            // No Entry is added here; the list, x and score go to EntryImageTarget, so this point
            // is not in the first draw.
            Glide.with(this)
                .load(App.accessor.buildGlideUrl(journal.emoji))
                .listener(ChartRedrawListener(entries))
                .into(EntryImageTarget(entries, xRef, journal.score))
        }
        // The first draw is posted to the chart's queue and holds only the points without an
        // emoji.
        chart.post(ChartUpdateTask(entries, this, 1))
    }

    /** Redraws the chart after an emoji has been added to it as a point. */
    private inner class ChartRedrawListener(private val entries: List<Entry>) : RequestListener<Drawable> {
        /**
         * A failed emoji load posts no redraw. Returning false lets Glide go on to the target's
         * own failure handling.
         */
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean) = false

        /**
         * Glide calls the listener before the target. Posting the redraw lets the target receive
         * the drawable first, and returning false lets it do so.
         */
        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            chart.post(ChartUpdateTask(entries, this@InsightsFragment, 1))
            return false
        }
    }
}
