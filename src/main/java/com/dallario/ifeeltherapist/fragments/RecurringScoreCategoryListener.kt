/*
 * Opens the category detail for a tapped score category, passing its code, the view model's start
 * date and the patient id as arguments.
 */
package com.dallario.ifeeltherapist.fragments

import android.os.Bundle
import app.chat.CategoryAdapter
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.ScoreBO

class RecurringScoreCategoryListener(private val scoreBo: ScoreBO, private val fragment: RecurringSurveyScoreFragment) : CategoryAdapter.CategoryClickListener {

    override fun onItemClick(position: Int) {
        val scoreCategory = RecurringSurveyScoreCategoryFragment()
        val bundle = Bundle()
        // position must index the non-null categories list.
        bundle.putString("code", scoreBo.categories!![position].code)
        bundle.putString("startDate", fragment.viewModel.startDate.toString())
        bundle.putInt("patientId", fragment.viewModel.usuarioId.value!!)
        scoreCategory.arguments = bundle

        val manager = fragment.requireActivity().supportFragmentManager

        // add keeps the score screen underneath, and back pops the detail.
        manager.beginTransaction().add(R.id.container, scoreCategory).addToBackStack("").commitAllowingStateLoss()
    }
}
