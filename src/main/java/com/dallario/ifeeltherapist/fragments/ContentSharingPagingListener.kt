/*
 * Loads further pages of podcasts, exercises or pills when a content-sharing list scrolls to its
 * end. The view model's content type picks which list of the current MixedToolsBO is checked. The
 * next page is then requested with that same type and the current search query.
 */
package com.dallario.ifeeltherapist.fragments

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.EndlessScrollListener
import com.dallario.ifeeltherapist.domain.exercise.MixedToolsBO

internal class ContentSharingPagingListener(manager: LinearLayoutManager, val contentFragment: ContentSharingFragment, fabScrollListener: ContentSharingFabScrollListener) : EndlessScrollListener(manager, fabScrollListener) {
  override fun onLoadMore(page: Int, view: RecyclerView) {
    ContentSharingFragment.DEFAULT_SECTION
    val contentType = contentFragment.viewModel.contentType
    // Each branch requests a page only when the earlier pages are full at ten items each. For page
    // 3, at least 20 items must already be held. A null or unknown type loads nothing.
    if (contentType != null && contentType == 1) {
      // Requires the live data to hold a MixedToolsBO with a non-null list, or the cast or !!
      // throws.
      val mixedToolsBO = contentFragment.viewModel.toolsLiveData.value!! as MixedToolsBO
      val exercisesList = mixedToolsBO.podcasts!!
      if (exercisesList.size >= (page - 1) * 10) {
        contentFragment.viewModel.loadContent(1, page, contentFragment.viewModel.currentQuery)
      }
    } else if (contentType != null && contentType == 2) {
      val mixedToolsBO = contentFragment.viewModel.toolsLiveData.value!! as MixedToolsBO
      val exercisesList = mixedToolsBO.exercises!!
      if (exercisesList.size >= (page - 1) * 10) {
        contentFragment.viewModel.loadContent(2, page, contentFragment.viewModel.currentQuery)
      }
    } else if (contentType != null && contentType == 3) {
      val mixedToolsBO = contentFragment.viewModel.toolsLiveData.value!! as MixedToolsBO
      val exercisesList = mixedToolsBO.pills!!
      if (exercisesList.size >= (page - 1) * 10) {
        contentFragment.viewModel.loadContent(3, page, contentFragment.viewModel.currentQuery)
      }
    }
  }

}
