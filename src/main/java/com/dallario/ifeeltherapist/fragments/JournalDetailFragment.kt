/*
 * Shows one journal entry and the exercises linked to it. The entry arrives as JSON in the
 * fragment arguments, is parsed into the ViewModel, and fills the header views once in
 * onCreateView: a day string, an hour string, an emoji image, a mood title and the patient's
 * comment. The exercise grid is filled by an observer on journalInfo, which is registered in
 * onCreateView. The load that feeds it is only started in onResume, using the "id" argument and
 * the stored selectedIndex.
 */
package com.dallario.ifeeltherapist.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.domain.ExerciseBO
import com.dallario.ifeeltherapist.domain.journal.JournalBO
import com.dallario.ifeeltherapist.viewmodels.JournalDetailViewModel
import app.chat.ExerciseAdapter
import java.lang.reflect.Type
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class JournalDetailFragment : Fragment() {

    companion object {
        const val INITIAL_ZERO = 0
    }

    /**
     * Scoped to this fragment, so the parsed journal and selectedIndex stay in it across
     * configuration changes.
     */
    private val viewModel: JournalDetailViewModel by viewModels()

    /**
     * Parses the stored timestamp: milliseconds plus a numeric zone offset. A date string in any
     * other shape makes parseDateTime throw.
     */
    private val dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    /**
     * In Joda, four or more E or M letters print the full day and month names.
     */
    private val dayFormat = "EEEEE, dd MMMMM"
    private val hourFormat = "HH:mm"

    private lateinit var titleText: TextView
    private lateinit var bodyText: TextView
    private lateinit var dateText: TextView
    private lateinit var hourText: TextView
    private lateinit var imageView: ImageView
    private lateinit var exercisesTitle: TextView
    private lateinit var exercisesList: RecyclerView

    /**
     * Subclassing TypeToken captures JournalBO as a reflective Type for Gson to deserialize into.
     */
    private class JournalTypeToken : TypeToken<JournalBO>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_journal_detail, container, false)
        titleText = rootView.findViewById(R.id.title)
        bodyText = rootView.findViewById(R.id.text)
        val toolbarBack = rootView.findViewById<ImageView>(R.id.back)
        toolbarBack.setOnClickListener { activity?.onBackPressed() }

        /**
         * The nickname greeting stays visible only when there are no arguments, because the block
         * below either replaces this text with the comment or hides the view.
         */
        App.accessor.storedUser?.let {
            bodyText.text = getString(R.string.journey_first_text, it.nickname)
        }

        imageView = rootView.findViewById(R.id.image)
        dateText = rootView.findViewById(R.id.date)
        exercisesTitle = rootView.findViewById(R.id.exercises_title)
        hourText = rootView.findViewById(R.id.hour)
        exercisesList = rootView.findViewById(R.id.exercises)

        /**
         * Without arguments viewModel.journal is never set, and the header views keep their layout
         * defaults.
         */
        if (arguments != null) {
            val itemType: Type = JournalTypeToken().type
            // Mapeo Gson
            viewModel.journal = Gson().fromJson(requireArguments().getString("journey"), itemType)
            // Bundle.getInt returns 0 when the key is absent.
            viewModel.selectedIndex = requireArguments().getInt("actualPatient")
            val dayFormatter: DateTimeFormatter = DateTimeFormat.forPattern(dayFormat)
            val dateFormatter = DateTimeFormat.forPattern(dateTimeFormat)
            // The same timestamp is parsed again for the hour line, so both texts come from one
            // instant.
            dateText.text = dayFormatter.print(dateFormatter.parseDateTime(viewModel.journal!!.date))
            val hourFormatter: DateTimeFormatter = DateTimeFormat.forPattern(hourFormat)
            hourText.text = getString(R.string.hour_text, hourFormatter.print(dateFormatter.parseDateTime(viewModel.journal!!.date)))
            // Cargar imagen del emoji
            Glide.with(this).load(App.accessor.instance.buildGlideUrl(viewModel.journal!!.emoji!!)).into(imageView)
            // Cargar texto del titulo
            titleText.text = getString(R.string.i_feel_detail_journal, viewModel.journal!!.mood!!.body)
            // Cargar bloc de notas del paciente
            val diary = viewModel.journal!!.comment!!
            // isBlank treats a comment of only whitespace like an empty one and hides the body.
            if (!diary.isBlank()) {
                bodyText.visibility = View.VISIBLE
                bodyText.text = viewModel.journal!!.comment
            } else bodyText.visibility = View.GONE
        }

        /**
         * Bound to viewLifecycleOwner, so updates stop once the view is destroyed. A null or an
         * empty list hides both the exercise title and the grid.
         */
        viewModel.journalInfo.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it.isNotEmpty()) {
                    exercisesList.visibility = View.VISIBLE
                    exercisesTitle.visibility = View.VISIBLE
                    setupRecyclerView(it)
                } else {
                    exercisesList.visibility = View.GONE
                    exercisesTitle.visibility = View.GONE
                }
            } else {
                exercisesList.visibility = View.GONE
                exercisesTitle.visibility = View.GONE
            }
        })

        return rootView
    }

    /**
     * A new adapter and a two-column grid are built on every emission, replacing the previous
     * ones.
     */
    private fun setupRecyclerView(response: List<ExerciseBO.ExercisesBO>) {
        val inflater = requireActivity().layoutInflater
        val exerciseAdapter =
            ExerciseAdapter(
                inflater,
                response,
                requireActivity() as BaseActivity,
                Glide.with(this@JournalDetailFragment)
            )
        exercisesList.layoutManager = GridLayoutManager(requireActivity(), 2)
        exercisesList.adapter = exerciseAdapter
    }

    /**
     * Runs on every resume, so coming back to the screen reloads the exercises. requireArguments
     * throws if the fragment was created without arguments.
     */
    override fun onResume() {
        super.onResume()
        viewModel.loadJournalInfo(requireArguments().getInt("id"), viewModel.selectedIndex)
    }
}
