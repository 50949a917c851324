package com.dallario.ifeeltherapist.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ContentSharingFabScrollListener(val contentFragment: ContentSharingFragment) : ChatFragment.IndexCallback {
  override fun onScrollIdle(position: Int) {
    // The button hides when scrolling stops.
    contentFragment.fabTop!!.visibility = View.GONE
  }

  override fun onScrollActive(position: Int) {
    // Shown while dragging, settling or scrolling; no first visible row (-1) leaves it unchanged.
    if (position >= 0) {
      contentFragment.fabTop!!.visibility = View.VISIBLE
    }
  }

}
