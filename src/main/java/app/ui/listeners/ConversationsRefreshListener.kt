/*
 * Handles pull-to-refresh for both conversation lists. Mode 0 refreshes the active swipe layout
 * with true, and any other mode refreshes the inactive one with false; both pass the view model's
 * current search query cast to a nullable String.
 */
package app.ui.listeners

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dallario.ifeeltherapist.fragments.ConversationsListFragment

class ConversationsRefreshListener(private val fragment: ConversationsListFragment, private val mode: Int): SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        when (mode) {
            DEFAULT_INDEX -> fragment.refreshList(fragment.swipeLayoutActive, true, fragment.viewModel.searchQuery.value as String?)
            else -> fragment.refreshList(fragment.swipeLayoutInactive, false, fragment.viewModel.searchQuery.value as String?)
        }
    }

    companion object {
        private const val DEFAULT_INDEX = 0
    }
}
