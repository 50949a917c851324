/*
 * Shows a searchable list of chat messages, with its starting state taken from the fragment
 * arguments and kept in a fragment-scoped SearchMessagesViewModel. onCreateView binds the views,
 * copies the arguments into the view model, attaches the search watcher and click listener, and
 * registers one SearchMessagesObserver for each of seven view model streams. Choosing a message
 * either reposts the loaded list or asks the view model to load toward it. A permission result
 * with this fragment's code resumes the adapter's pending download.
 */
package com.dallario.ifeeltherapist.fragments

import app.chat.MessagesAdapter
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.viewmodels.SearchMessagesViewModel
import app.ui.listeners.FragmentClickListener
import app.ui.listeners.SearchMessagesObserver
import app.ui.listeners.SearchTextWatcher2
import chat.ChatMessage

class SearchMessagesFragment : Fragment() {
    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Forwards to the instance method of the given fragment, so it behaves exactly like
         * fragment.onMessageChosen(message).
         */
        fun onMessageChosen(fragment: SearchMessagesFragment, message: ChatMessage) = fragment.onMessageChosen(message)
    }

    /**
     * Only permission results carrying this code are handled in onRequestPermissionsResult.
     */
    val permissionRequestCode = 400
    /**
     * While this is null, a granted permission result starts no download.
     */
    var adapter: MessagesAdapter? = null
    /**
     * These four views are assigned in onCreateView, and reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var layoutNoMessages: RelativeLayout
    lateinit var searchEditText: EditText
    lateinit var searchButton: FrameLayout
    val text: EditText get() = searchEditText
    val search: FrameLayout get() = searchButton
    val viewModel: SearchMessagesViewModel by viewModels()

    /**
     * Stores the choice as selectedMessage first, then checks by equality whether it is already in
     * loadedMessages. If it is, that same list is reposted. If not, the current conversation id,
     * the current page and the message id converted to Int go to loadMessagesToSelected. That
     * branch needs currentConversationId and message.id to be non-null, or the !! operator throws
     * NullPointerException.
     */
    fun onMessageChosen(message: ChatMessage) {
        viewModel.apply {
            selectedMessage = message
            if (viewModel.loadedMessages.contains(message)) {
                // postValue hands the value to the main thread, so observers see it after this
                // call returns.
                viewModel.finalMessagesLiveData.postValue(viewModel.loadedMessages)
            } else {
                viewModel.loadMessagesToSelected(
                    viewModel.currentConversationId!!,
                    viewModel.currentPage,
                    message.id!!.toInt()
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        var view: View = inflater.inflate(R.layout.fragment_search_messages, container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        layoutNoMessages = view.findViewById(R.id.layout_no_messages)
        searchEditText = view.findViewById(R.id.text)
        searchButton = view.findViewById(R.id.search)

        val linearLayoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = linearLayoutManager

        // Without arguments, every view model field below keeps the value it already has.
        if (arguments != null) {
            // The argument keys differ from the fields they fill: chat goes to mediaUrl, nickname
            // to lastSearchTerm, channelId to currentConversationId and channelName to
            // lastConversationId.
            viewModel.mediaUrl = requireArguments().getString("chat")
            viewModel.lastSearchTerm = requireArguments().getString("nickname")
            viewModel.currentConversationId = requireArguments().getString("channelId")
            viewModel.lastConversationId = requireArguments().getString("channelName")
            // getInt returns 0 when the page key is absent.
            viewModel.currentPage = requireArguments().getInt("page")
            // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson builds
            // ChatMessage elements instead of maps.
            val messageListType = object : TypeToken<ArrayList<ChatMessage>>() {}.type
            viewModel.loadedMessages =
                Gson().fromJson<ArrayList<ChatMessage>>(
                    requireArguments().getString("messages"),
                    messageListType
                )
        }

        searchEditText.addTextChangedListener(SearchTextWatcher2(this))

        searchButton.setOnClickListener(
            FragmentClickListener(
                this,
                10
            )
        )

        // Observers bound to viewLifecycleOwner are removed when the view is destroyed, so a
        // recreated view does not get duplicate callbacks. Each registration passes a different
        // index, from 0 to 6.
        viewModel.messagesLiveData.observe(
            viewLifecycleOwner,
            SearchMessagesObserver(this, 0)
        )

        viewModel.finalMessagesLiveData.observe(
            viewLifecycleOwner,
            SearchMessagesObserver(this, 1)
        )

        viewModel.error.observe(
            viewLifecycleOwner,
            SearchMessagesObserver(this, 2)
        )

        viewModel.loading.observe(
            viewLifecycleOwner,
            SearchMessagesObserver(this, 3)
        )

        viewModel.downloadedFileLiveData.observe(
            viewLifecycleOwner,
            SearchMessagesObserver(this, 4)
        )

        viewModel.durationAndMessageLiveData.observe(
            viewLifecycleOwner,
            SearchMessagesObserver(this, 5)
        )

        viewModel.bitmapAndMessageLiveData.observe(
            viewLifecycleOwner,
            SearchMessagesObserver(this, 6)
        )

        return view
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // The download continues only when no result is denied and results are present. For
            // example, [GRANTED, DENIED] gives 1 and nothing happens, and so does an empty array.
            var denied = 0
            if (grantResults.isNotEmpty()) {
                for (result in grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        denied++
                    }
                }
            }
            if (denied == 0 && grantResults.isNotEmpty()) {
                adapter?.let {
                    // pendingMessage must already be set when this result arrives, or the !!
                    // operator throws.
                    it.downloadFileListener.onItemSelected(it.pendingMessage!!.fileId)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The title is set only while the fragment is attached to an activity.
        if (activity != null) {
            (activity)!!.title = getString(R.string.favorite_messages)
        }
    }

    /**
     * The nested interfaces below only declare callbacks, and this fragment implements none of
     * them.
     */
    interface ItemUpdateListener {
        fun onItemUpdated(uuid: String, message: ChatMessage)
    }

    interface ItemSelectListener {
        fun onItemSelected(uuid: String)
    }

    interface MessageUpdateListener {
        fun onMessageUpdated(message: ChatMessage)
    }

    interface MessageActionListener {
        fun onMessageAction(message: ChatMessage)

        fun onQueryChanged(query: String)
    }

    interface MessageSelectListener {
        fun onMessageClick(message: ChatMessage)
    }

    interface SearchClickListener {
        fun onSearchClicked()
    }
}
