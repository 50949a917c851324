/*
 * Pages the inactive conversation list as it scrolls down, asking the view model for the next page
 * with the current search query. Each page counts as twenty conversations.
 */
package com.dallario.ifeeltherapist.fragments

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.EndlessScrollListener

internal class ConversationsPagingListener(val conversationsFragment: ConversationsListFragment, manager: LinearLayoutManager, fabVisibilityListener: ConversationsFabVisibilityListener) : EndlessScrollListener(manager, 1, "down", fabVisibilityListener) {
  override fun onLoadMore(page: Int, view: RecyclerView) {
    // Only the inactive list is paged; the active list comes whole
    if (layoutManager !== conversationsFragment.layoutManagerInactive) return
    val index = page - 1
    ConversationsListFragment.DEFAULT_INDEX
    val conversationsList = conversationsFragment.viewModel.conversations.value
    // Page 3 loads only once at least 40 conversations are held, so a short last page stops
    // further requests.
    if (conversationsList!!.size >= index * 20) {
      conversationsFragment.viewModel.loadConversations(page, conversationsFragment.viewModel.searchQuery.value as String?)
    } else {
      conversationsFragment.viewModel.conversations.value!!.size
    }
  }

}
