package com.dallario.ifeeltherapist.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ContentSharingFabScrollListener(val contentFragment: ContentSharingFragment) : ChatFragment.IndexCallback {
  override fun onFabScrollStateChanged(newState: Int) {
    // The button hides when scrolling stops and shows while dragging or settling.
    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
      contentFragment.fabTop!!.visibility = View.GONE
    } else {
      contentFragment.fabTop!!.visibility = View.VISIBLE
    }
  }

  override fun onFabScrolled(dy: Int) {
    // A negative dy leaves the visibility unchanged; zero or positive shows it.
    if (dy >= 0) {
      contentFragment.fabTop!!.visibility = View.VISIBLE
    }
  }

}
