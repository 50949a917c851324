/*
 * Shows a patient's recurring survey score. The optional patientId argument is posted to the view
 * model, and each value observed on its patientId calls applyDate with no date to request a score.
 * The score observer fills either the score panel (percentage, progress ring, category list) or
 * the no-test panel, and picks that panel's message by whether the start date lies in the future.
 * The month spinner is built from the first response that carries score dates, and its listener
 * gets the parsed dates. Loading and error states are passed to the hosting BaseActivity, so the
 * fragment must sit in one.
 */
package com.dallario.ifeeltherapist.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.CategoryAdapter
import app.chat.MonthsSpinnerAdapter
import app.ui.listeners.RecurringSurveyScoreClickListener
import app.ui.listeners.RecurringSurveyScoreSpinnerListener
import com.bumptech.glide.Glide
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.viewmodels.RecurringSurveyViewModel
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.joda.time.format.DateTimeFormat

class RecurringSurveyScoreFragment : Fragment() {

    val viewModel: RecurringSurveyViewModel by viewModels()

    /**
     * Used only by applyDate to format the requested day; the time part is always midnight, so it
     * ends in 00:00.
     */
    private val displayFormat = "dd/MM/yyyy HH:mm"
    /**
     * Parses startDate and every scoreDates entry with Joda; the trailing Z expects a numeric
     * offset such as +0100.
     */
    private val isoFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

    private lateinit var scoreTitle: TextView
    lateinit var scoreText: TextView
    private lateinit var scoreSubtitle: TextView
    private lateinit var monthSelector: Spinner
    private lateinit var recyclerView: RecyclerView
    private lateinit var back: ImageView
    private lateinit var scoreInfo: LinearLayout
    private lateinit var noTest: LinearLayout
    private lateinit var noScoreTitle: TextView
    private lateinit var noScoreText: TextView
    private lateinit var progressBar: CircularProgressIndicator
    private lateinit var percentageText: TextView
    /**
     * Stays true until the spinner has been built; while true, a response with no dates hides the
     * spinner.
     */
    private var firstLoad: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_score, container, false)
        // The value is read only when the key is present and is cast to Int. postValue delivers it
        // later on the main thread, not during this call.
        arguments?.takeIf { it.containsKey("patientId") }?.let {
            viewModel.patientIdLiveData.postValue(requireArguments().get("patientId") as Int)
        }
        monthSelector = v.findViewById(R.id.month_selector)
        progressBar = v.findViewById(R.id.progress_bar)
        percentageText = v.findViewById(R.id.percentage_text)
        scoreTitle = v.findViewById(R.id.score_title)
        scoreText = v.findViewById(R.id.score_text)
        scoreSubtitle = v.findViewById(R.id.score_subtitle)
        recyclerView = v.findViewById(R.id.recycler_view)
        back = v.findViewById(R.id.back)
        scoreInfo = v.findViewById(R.id.score_info)
        noTest = v.findViewById(R.id.no_test)
        noScoreTitle = v.findViewById(R.id.no_score_title)
        noScoreText = v.findViewById(R.id.no_score_text)
        back.setOnClickListener(RecurringSurveyScoreClickListener(this, 1))
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed even
        // if the fragment lives on.
        viewModel.patientId.observe(viewLifecycleOwner) { patientId ->
            applyDate(null, patientId)
        }
        viewModel.error.observe(viewLifecycleOwner) { error ->
            (activity as BaseActivity).showSyncStatus(error)
        }
        viewModel.loading.observe(viewLifecycleOwner) { showProgress ->
            if (showProgress) {
                (activity as BaseActivity).showProgress()
            } else {
                (activity as BaseActivity).hideProgress()
            }
        }
        viewModel.score.observe(viewLifecycleOwner) { response ->
            val score = response.score
            // A null score leaves both panels' visibility as it already was.
            if (score != null) {
                scoreInfo.visibility = View.VISIBLE
                noTest.visibility = View.GONE
                percentageText.text = "${score.globalScore}%"
                scoreTitle.text = score.text
                scoreText.text = score.description
                progressBar.setProgressCompat(score.globalScore, true)
                scoreSubtitle.setOnClickListener(RecurringSurveyScoreClickListener(this, 0))
                // A pool size of zero for view type 0 stops category rows from being recycled, so
                // each row is bound from a fresh view.
                recyclerView.recycledViewPool.setMaxRecycledViews(0, 0)
                recyclerView.adapter = CategoryAdapter(
                        requireActivity().layoutInflater,
                        score.categories!!,
                        Glide.with(this),
                        RecurringScoreCategoryListener(score, this)
                )
            }
            // This runs after the score block, so a response with both a score and a non-blank
            // startDate ends up showing the no-test panel.
            if (response.startDate.isNotBlank()) {
                scoreInfo.visibility = View.GONE
                noTest.visibility = View.VISIBLE
                val startDate = DateTimeFormat.forPattern(isoFormat).parseDateTime(response.startDate)
                val jodaDate = startDate.toLocalDate()
                // The Joda day is rebuilt as a java.time LocalDate so it can be compared with
                // LocalDate.now().
                val date = LocalDate.of(jodaDate.year, jodaDate.monthOfYear, jodaDate.dayOfMonth)
                // A start date of today is not after today, so it gets the no-score message rather
                // than the not-yet-started one.
                if (date.isAfter(LocalDate.now())) {
                    noScoreTitle.text = getString(R.string.recurring_survey_no_date_title)
                    noScoreText.text = getString(R.string.recurring_survey_no_date_text)
                } else {
                    noScoreTitle.text = getString(R.string.recurring_survey_no_score_title)
                    noScoreText.text = getString(R.string.recurring_survey_no_score_text)
                }
            }
            response.scoreDates.let { dates ->
                // The month selector is only set up on the first response that carries dates
                if (firstLoad && !dates.isNullOrEmpty()) {
                    monthSelector.visibility = View.VISIBLE
                    firstLoad = false
                    // The list keeps the order of scoreDates, so spinner position i matches
                    // availableMonths[i] in the listener.
                    val availableMonths = dates
                            .map {
                                val startDate = DateTimeFormat.forPattern(isoFormat).parseDateTime(it)
                                val jodaDate = startDate.toLocalDate()
                                LocalDate.of(jodaDate.year, jodaDate.monthOfYear, jodaDate.dayOfMonth)
                            }
                            .toCollection(ArrayList())
                    val monthStrings = arrayListOf<String>()
                    val monthYears = arrayListOf<Int>()
                    availableMonths.map { month ->
                        val mth = month.format(DateTimeFormatter.ofPattern("MMMM"))
                        monthStrings.add(mth.lowercase(Locale.getDefault()).replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                        })
                        monthYears.add(month.year)
                    }
                    val adapter = MonthsSpinnerAdapter(requireActivity().layoutInflater, monthStrings, monthYears, requireContext())
                    adapter.setDropDownViewResource(R.layout.item_month)
                    monthSelector.adapter = adapter
                    monthSelector.onItemSelectedListener = RecurringSurveyScoreSpinnerListener(this, availableMonths)
                    // Passing false selects the first entry without animation.
                    monthSelector.setSelection(0, false)
                } else {
                    // After the first build, later responses without dates leave the spinner as it
                    // is.
                    if (firstLoad)
                        monthSelector.visibility = View.GONE
                }
            }

        }
        return v
    }

    /**
     * Stores the chosen day on the view model, then requests the score for it formatted at
     * midnight with displayFormat. A null date sends a null string, which is what the first load
     * after the patientId arrives uses. The index is passed through unchanged; the patientId
     * observer supplies the patient id here.
     */
    fun applyDate(date: LocalDate?, index: Int) {
        val dateFormat = DateTimeFormatter.ofPattern(displayFormat)
        viewModel.date = date
        viewModel.getScore(date?.atTime(0,0)?.format(dateFormat), index)
    }
}
