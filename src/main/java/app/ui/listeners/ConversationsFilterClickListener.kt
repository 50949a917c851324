/*
 * Switches a conversations screen between its active and inactive lists, or scrolls the shown list
 * to the top, depending on the action code fixed at construction. Code 0 selects active, 1 selects
 * inactive, and any other code scrolls. Both tab branches write the list type into the view model
 * and restyle the two tab labels so only the selected one has the underline drawable. They also
 * clear the view model filter. Every branch reads the fragment's views directly, so a click must
 * only arrive while those views exist.
 */
package app.ui.listeners

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.ConversationsListFragment

class ConversationsFilterClickListener(private val fragment: ConversationsListFragment, private val action: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                fragment.viewModel.currentListType = "active"
                // This runs only when switching from the other tab. Re-tapping the current tab
                // skips these resets but still applies the label styling below and clears the view
                // model filter.
                if (fragment.swipeLayoutActive.visibility != View.VISIBLE) {
                    fragment.swipeLayoutActive.visibility = View.VISIBLE
                    fragment.swipeLayoutInactive.visibility = View.GONE
                    // Dropping the selected filter and restoring the "all plans" label keeps the
                    // header in line with the setFilter(null) call at the end of the branch.
                    fragment.selectedFilter = null
                    fragment.filterName.text = fragment.getString(R.string.all_plans)
                    fragment.noPatientFilter.visibility = View.GONE
                    fragment.imageNoPatients.visibility = View.GONE
                }
                // The scroll-to-top button is hidden on every tab change, including a re-tap of
                // the current tab.
                fragment.fabTop.visibility = View.GONE
                fragment.active.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.text_color_dark))
                fragment.active.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(fragment.requireContext(), R.drawable.text_color_regular_line))
                fragment.inactive.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.text_color_regular))
                fragment.inactive.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                fragment.viewModel.setFilter(null)
            }
            1 -> {
                fragment.viewModel.currentListType = "inactive"
                // This mirrors the active branch, with the roles of the two swipe layouts swapped.
                if (fragment.swipeLayoutInactive.visibility != View.VISIBLE) {
                    fragment.swipeLayoutInactive.visibility = View.VISIBLE
                    fragment.swipeLayoutActive.visibility = View.GONE
                    fragment.selectedFilter = null
                    fragment.filterName.text = fragment.getString(R.string.all_plans)
                    fragment.noPatientFilter.visibility = View.GONE
                    fragment.imageNoPatients.visibility = View.GONE
                }
                fragment.fabTop.visibility = View.GONE
                fragment.active.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.text_color_regular))
                fragment.active.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                // The selected inactive label uses color_primary_dark, while the selected active
                // label uses text_color_dark.
                fragment.inactive.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.color_primary_dark))
                fragment.inactive.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(fragment.requireContext(), R.drawable.text_color_regular_line))
                fragment.viewModel.setFilter(null)
            }
            else -> {
                // Scroll the visible list back to the top
                if (fragment.swipeLayoutActive.visibility == View.VISIBLE) {
                    (fragment.patientsListActive.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
                } else if (fragment.swipeLayoutInactive.visibility == View.VISIBLE) {
                    (fragment.patientsListInactive.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
                }
            }
        }
    }
}
