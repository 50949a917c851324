/*
 * Shows the user's favorite messages as a paged, endlessly scrolling list backed by
 * FavoriteMessagesViewModel. initViews must assign the view fields before onViewCreated uses them.
 * onViewCreated then requests the first page, asks for later pages as the user scrolls, and hands
 * seven view-model streams to FavoriteMessagesObserver instances. A permission grant for request
 * code 400 replays a file download for the adapter's playing message.
 */
package com.dallario.ifeeltherapist.fragments

import android.content.pm.PackageManager.PERMISSION_DENIED
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatThreadAdapter
import app.ui.EndlessScrollListener
import app.ui.listeners.FavoriteMessagesObserver
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.ExerciseMessageVO
import com.dallario.ifeeltherapist.viewmodels.FavoriteMessagesViewModel
import base.BaseFragment
import chat.ChatMessage

class FavoriteMessagesFragment : BaseFragment() {

    lateinit var recyclerView : RecyclerView
    lateinit var manager: LinearLayoutManager
    lateinit var layoutNoMessages : RelativeLayout

    /**
     * Stays null until set elsewhere, and while null a permission grant triggers no download.
     */
    var messagesAdapter: ChatThreadAdapter? = null
    val viewModel by viewModels<FavoriteMessagesViewModel>()
    /**
     * Identifies this fragment's permission request. The callback's parameter shadows this name,
     * so the check reads this.requestCode.
     */
    val requestCode = 400

    override fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler_view)
        layoutNoMessages = view.findViewById(R.id.layout_no_messages)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, as from a cancelled request, resumes nothing.
        if (requestCode == this.requestCode) {
            // Counts denials so that a single denied permission blocks the download.
            var denied = 0
            grantResults.forEach {
                if (it == PERMISSION_DENIED) {
                    denied++
                }
            }
            if (denied == 0 && grantResults.isNotEmpty()) {
                messagesAdapter?.apply {
                    // Runs only when every requested permission was granted, and passes the file
                    // URL of the adapter's playing message.
                    downloadFileListener.onMessageClick(playingMessage!!.fileUrl)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not once at creation, so the activity shows this title whenever
        // the fragment returns to the foreground.
        activity?.setTitle(getString(R.string.favorite_messages))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts paging at FIRST_PAGE + 1, which is page 1.
        viewModel.pageLazy.value = FIRST_PAGE + 1
        manager = LinearLayoutManager(activity)
        recyclerView.layoutManager = manager
        recyclerView.addOnScrollListener(object: EndlessScrollListener(manager) {
            override fun onLoadMore(page: Int, view: RecyclerView) {
                // Only request the next page when every previous page came back full
                if (viewModel.messages.value!!.size == (page - 1) * 25) {
                    // With 25 items per page, reaching page 3 needs exactly 50 loaded messages. If
                    // page 2 returned only 18 items, the size is 43, and no further page is
                    // requested.
                    viewModel.pageLazy.value = page
                }
            }
        })
        // The second argument, 0 to 6, tells each observer which stream it receives. Binding to
        // viewLifecycleOwner stops updates once the view is destroyed.
        viewModel.page.observe(viewLifecycleOwner, FavoriteMessagesObserver(this, 0))
        viewModel.messages.observe(viewLifecycleOwner, FavoriteMessagesObserver(this, 1))
        viewModel.error.observe(viewLifecycleOwner, FavoriteMessagesObserver(this, 2))
        viewModel.loading.observe(viewLifecycleOwner, FavoriteMessagesObserver(this, 3))
        viewModel.downloadedFile.observe(viewLifecycleOwner, FavoriteMessagesObserver(this, 4))
        viewModel.durationAndMessage.observe(viewLifecycleOwner, FavoriteMessagesObserver(this, 5))
        viewModel.bitmapAndMessage.observe(viewLifecycleOwner, FavoriteMessagesObserver(this, 6))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false lets the fragment manager attach the view instead of the inflater adding
        // it to container.
        return inflater.inflate(
            R.layout.fragment_favorite_messages_list, container, false
        )
    }

    companion object {
        const val FIRST_PAGE = 0
    }

    interface FavoriteMessageListener {
        fun onMessageSelected(message: String)
        fun onMessageRemoved(message: String)
    }

    interface OnRetryListener {
        fun onRetry()
    }

    interface DownloadFileListener {
        fun onMessageClick(message: String)
    }

    interface MessageActionListener {
        fun onMessageAction(text: String, message: ChatMessage)
    }

    interface ChatMessageListener {
        fun onItemSelected(message: ChatMessage)
    }

    interface ExerciseMessageListener {
        fun onExerciseMessageSelected(message: ExerciseMessageVO)
    }
}
