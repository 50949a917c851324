/*
 * Handles clicks on the scheduled videocalls screen by mode: 0 selects the active tab, 1 the
 * inactive tab, and any other mode scrolls the visible list back to the top. Selecting a tab swaps
 * which swipe layout is visible and records the selected status on the fragment. It also hides the
 * top button, toggles the activity's validate control, restyles both tabs and reloads that tab's
 * sessions. The selected tab gets an underline drawable at its bottom edge, and the other tab has
 * its drawables cleared.
 */
package app.ui.listeners

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.ScheduledVideocallsActivity
import com.dallario.ifeeltherapist.fragments.ScheduledVideocallsListFragment

class ScheduledVideocallsTabListener(private val fragment: ScheduledVideocallsListFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View){
        when (mode) {
            0 -> {
                // The visibility swap happens only when switching tabs. Clicking the tab that is
                // already shown still restyles it and reloads.
                if (fragment.swipeLayoutActive.visibility != View.VISIBLE) {
                    fragment.swipeLayoutActive.visibility = View.VISIBLE
                    fragment.swipeLayoutInactive.visibility = View.GONE
                    // With the inactive adapter null, ScheduledVideocallsObserver skips
                    // inactive-list updates unless setupLists provides one. Switching the other
                    // way keeps the active adapter.
                    fragment.inactiveAdapter = null
                }
                fragment.selectedStatus = fragment.activeStatus
                fragment.fabTop.visibility = View.GONE
                (fragment.activity as ScheduledVideocallsActivity).setValidateVisible(false)
                fragment.activeTab.setTextColor(
                        ContextCompat.getColor(
                                fragment.requireContext(),
                                R.color.text_color_dark
                        )
                )
                fragment.activeTab.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        null,
                        ContextCompat.getDrawable(
                                fragment.requireContext(),
                                R.drawable.text_color_regular_line
                        )
                )
                fragment.inactiveTab.setTextColor(
                        ContextCompat.getColor(
                                fragment.requireContext(),
                                R.color.text_color_regular
                        )
                )
                fragment.inactiveTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                // Passes null where ScheduledVideocallsRefreshListener passes the swipe layout.
                fragment.refreshVideocalls(null, true)
            }
            1 -> {
                if (fragment.swipeLayoutInactive.visibility != View.VISIBLE) {
                    fragment.swipeLayoutInactive.visibility = View.VISIBLE
                    fragment.swipeLayoutActive.visibility = View.GONE
                }
                fragment.selectedStatus = fragment.inactiveStatus
                fragment.fabTop.visibility = View.GONE
                (fragment.activity as ScheduledVideocallsActivity).setValidateVisible(true)
                fragment.activeTab.setTextColor(
                        ContextCompat.getColor(
                                fragment.requireContext(),
                                R.color.text_color_regular
                        )
                )
                fragment.activeTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                // The selected inactive tab uses color_primary_dark, whereas the selected active
                // tab uses text_color_dark.
                fragment.inactiveTab.setTextColor(
                        ContextCompat.getColor(
                                fragment.requireContext(),
                                R.color.color_primary_dark
                        )
                )
                fragment.inactiveTab.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        null,
                        ContextCompat.getDrawable(
                                fragment.requireContext(),
                                R.drawable.text_color_regular_line
                        )
                )
                fragment.refreshVideocalls(null, false)
            }
            else -> {
                // If neither layout is visible, nothing scrolls. Position 0 with offset 0 puts the
                // first item flush with the top.
                if (fragment.swipeLayoutActive.visibility == View.VISIBLE) {
                    (fragment.videosessionsListActive.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
                } else if (fragment.swipeLayoutInactive.visibility == View.VISIBLE) {
                    (fragment.videosessionsListInactive.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
                }
            }
        }
    }
}
