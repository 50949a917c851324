package app.ui

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dallario.ifeeltherapist.fragments.ChatFragment

/**
 *   Endless RecyclerView Scrolling Listener
 *
 */
abstract class EndlessScrollListener(
    var layoutManager: LinearLayoutManager,
    var currentPage: Int,
    // "up" - scrolling up, loading paged data on top
    // "down" - scrolling down, loading paged data at the bottom
    var direction: String,
    var listener: ChatFragment.IndexCallback?) : RecyclerView.OnScrollListener() {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    var visibleThreshold = 5

    // The total number of items in the dataset after the last load
    var previousTotal = 0
    // True if we are still waiting for the last set of data to load.
    var hasMore = true
    // Sets the starting page index
    val startingPage = 1

    // True while the list is settling after a fling
    var loading = false
    /**
     * Positions from the last onScrolled call. onScrollStateChanged reports firstVisibleItem from
     * these cached values.
     */
    var lastVisibleItem = 0
    var firstVisibleItem = 0

    /**
     * Constructor loading downwards from the first page, with a threshold of 7
     */
    constructor(layoutManager: LinearLayoutManager,
                listener: ChatFragment.IndexCallback?) :
            this(layoutManager, 1, "down", listener) {
        // Down mode with a listener loads once the last visible item comes within 7 of the end.
        visibleThreshold = 7
    }

    /**
     * Constructor loading upwards from the first page, without a listener
     */
    constructor(layoutManager: LinearLayoutManager) :
            this(layoutManager, 1, "up", null)

    /**
     * loading is true only while settling after a fling, so pages are requested on flings, not
     * slow drags. Idle reports onScrollIdle, dragging reports onScrollActive.
     */
    final override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when(newState) {
            RecyclerView.SCROLL_STATE_SETTLING -> {
                loading = true
                listener?.onScrollActive(firstVisibleItem)
            }
            else -> {
                loading = false
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    listener?.onScrollIdle(firstVisibleItem)
                else listener?.onScrollActive(firstVisibleItem)
            }
        }
    }

    final override fun onScrolled(
        view: RecyclerView,
        dx: Int,
        dy: Int) {
        val totalItemCount = layoutManager.itemCount

        // We may get some other layout manager
        val manager = layoutManager
        if ((manager as Any) is StaggeredGridLayoutManager) {
            var lastVisibleItemPositions = (manager as Any as StaggeredGridLayoutManager).findLastVisibleItemPositions(null)
            // get maximum element within the list
            var maxSize = 0
            // Takes the largest last-visible position across spans; for example [10, 12, 11] gives
            // 12.
            for (i in lastVisibleItemPositions.indices) {
                if (i == 0) {
                    maxSize = lastVisibleItemPositions[i]
                } else if (lastVisibleItemPositions[i] > maxSize) {
                    maxSize = lastVisibleItemPositions[i]
                }
            }
            lastVisibleItem = maxSize
            lastVisibleItemPositions = (layoutManager as Any as StaggeredGridLayoutManager).findFirstVisibleItemPositions(null)
            firstVisibleItem = lastVisibleItemPositions[0]
        } else if (manager is GridLayoutManager) {
            lastVisibleItem = manager.findLastVisibleItemPosition()
            firstVisibleItem = manager.findFirstVisibleItemPosition()
        } else if (manager is LinearLayoutManager) {
            lastVisibleItem = manager.findLastVisibleItemPosition()
            firstVisibleItem = manager.findFirstVisibleItemPosition()
        }
        // If the total item count is lower than the previous one, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotal) {
            // A shrinking count means the data was replaced, so the page resets to 1. On an empty
            // list the listener waits for the first load before requesting more.
            currentPage = startingPage
            previousTotal = totalItemCount
            if (totalItemCount == 0) {
                hasMore = true
            }
        }

        if (hasMore as Boolean) {
            // Any growth counts as the awaited page arriving and re-enables loading. For example,
            // previousTotal 20 and count 40 give hasMore false and previousTotal 40.
            if (totalItemCount > previousTotal) {
                // The list has now loaded
                hasMore = false
                previousTotal = totalItemCount
            }
        }

        // Up mode loads only while flinging upward (dy < 0) with lastVisibleItem below 12, near
        // the top of the list.
        if (direction == "up") {
            // If not still waiting for data, flinging upwards and close to the top, load more.
            if (hasMore!! == false && lastVisibleItem < 12 && loading && dy < 0) {
                ++currentPage
                hasMore = true
                onLoadMore(currentPage, view!!)
            }
        } else {
            // current visible item + threshold > total item
            if (hasMore!! == false && lastVisibleItem + (visibleThreshold) > totalItemCount && loading) {
                // Dispatch the next batch of data to be loaded
                ++currentPage
                // hasMore blocks further requests until the item count grows. Example with
                // threshold 5: last visible 36 and total 40 give 41 > 40, so a page loads.
                hasMore = true
                // Load the next page
                onLoadMore(currentPage, view!!)
            }
        }

        // Report the first visible item
        listener?.onScrollActive(firstVisibleItem)
    }

    // Defines the process for actually loading more data based on page
    abstract fun onLoadMore(page: Int, view: RecyclerView)
}
