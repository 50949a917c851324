/*
 * Handles a date picked in a spinner. It recolours the shown label white, then passes the chosen
 * date and the view model's selected month to the score screen.
 */
package app.ui.listeners

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.RecurringSurveyScoreFragment
import java.time.LocalDate

class RecurringSurveyScoreSpinnerListener(private val fragment: RecurringSurveyScoreFragment, private val dates: ArrayList<LocalDate>) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        (parent!!.getChildAt(0) as TextView).setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.white))
        // If no month is selected yet, the pick only changes the colour and no date is applied.
        // The position indexes dates directly, so the list must match the spinner's items.
        if (fragment.viewModel.selectedMonth.value != null) {
            fragment.applyDate(dates[position], fragment.viewModel.selectedMonth.value!!.toInt())
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
