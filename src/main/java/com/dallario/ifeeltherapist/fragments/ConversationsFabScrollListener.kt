package com.dallario.ifeeltherapist.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ConversationsFabScrollListener(val conversationsFragment: ConversationsListFragment) : ChatFragment.IndexCallback {
  override fun onScrollIdle(position: Int) {
    // The button hides when scrolling stops.
    conversationsFragment.fabTop!!.visibility = View.GONE
  }

  override fun onScrollActive(position: Int) {
    // Shown while dragging, settling or scrolling; no first visible row (-1) leaves it unchanged.
    if (position >= 0) {
      conversationsFragment.fabTop!!.visibility = View.VISIBLE
    }
  }

}
