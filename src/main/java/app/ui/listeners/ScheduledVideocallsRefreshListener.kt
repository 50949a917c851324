/*
 * Handles swipe-to-refresh on the videocall lists. Mode 0 reloads active sessions and any other
 * mode reloads inactive ones, and each passes its own swipe layout to refreshVideocalls.
 */
package app.ui.listeners

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dallario.ifeeltherapist.fragments.ScheduledVideocallsListFragment

class ScheduledVideocallsRefreshListener(private val fragment: ScheduledVideocallsListFragment, private val mode: Int) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        when (mode) {
            0 -> {
                fragment.refreshVideocalls(fragment.swipeLayoutActive,true)
            }
            else -> {
                fragment.refreshVideocalls(fragment.swipeLayoutInactive,false)
            }
        }
    }
}
