package com.dallario.ifeeltherapist.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ConversationsFabScrollListener(val conversationsFragment: ConversationsListFragment) : ChatFragment.IndexCallback {
  override fun onFabScrollStateChanged(newState: Int) {
    // The button hides when scrolling stops and shows while dragging or settling.
    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
      conversationsFragment.fabTop!!.visibility = View.GONE
    } else {
      conversationsFragment.fabTop!!.visibility = View.VISIBLE
    }
  }

  override fun onFabScrolled(dy: Int) {
    // A negative dy leaves the visibility unchanged; zero or positive shows it.
    if (dy >= 0) {
      conversationsFragment.fabTop!!.visibility = View.VISIBLE
    }
  }

}
