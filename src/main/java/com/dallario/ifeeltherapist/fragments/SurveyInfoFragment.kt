/*
 * Shows a patient's survey answers in a list. When the view is created, it reads the patient id
 * from the arguments and asks the view model for primary or secondary answers depending on a flag.
 * It rebuilds the list adapter each time answers arrive, and errors open a dialog.
 */
package com.dallario.ifeeltherapist.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.chat.AnswerListAdapter
import app.util.CommonUtils
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.viewmodels.SurveyInfoViewModel
import base.BaseFragment

class SurveyInfoFragment : BaseFragment() {

    val viewModel: SurveyInfoViewModel by viewModels()

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.survey_answers__list__survey)
    }

    lateinit var recyclerView: RecyclerView

    override fun onResume() {
        super.onResume()

        activity!!.setTitle(getString(R.string.survey_answers))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requires arguments; a missing patientId reads as 0 and is sent as the string "0".
        val args = arguments!!
        val id = args.getInt("patientId").toString()

        // Chooses the loader from the boolean under SURVEY_ANSWERS_KEY_BUNDLE, read with false as
        // the default.
        if (CommonUtils.isTrue(arguments?.getBoolean("SURVEY_ANSWERS_KEY_BUNDLE", false))) {
            viewModel.loadSurveyAnswers(id)
        } else {
            viewModel.loadSecondarySurveyAnswers(id)
        }

        viewModel.error.observe(viewLifecycleOwner) { message -> showErrorDialog(message) }
        viewModel.answers.observe(viewLifecycleOwner) { answerBOs ->

            recyclerView.adapter = AnswerListAdapter(answerBOs)

            val decoration = DividerItemDecoration(
                recyclerView.context,
                DividerItemDecoration.VERTICAL
            )

            // The divider is added only once, so repeated answer updates don't stack dividers.
            if (recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(decoration)
            }
        }
    }

    companion object {
        const val DUMMY_INDEX = 0
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_survey_answers, container, false)
}
