package com.dallario.ifeeltherapist.fragments

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.EndlessScrollListener
import com.google.gson.reflect.TypeToken
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.viewmodels.ChatViewModel
import org.apache.commons.lang3.StringUtils
import org.joda.time.format.DateTimeFormat
import models.ChatMessage

class ChatFragment : Fragment() {

    val viewModel: ChatViewModel by viewModels()

    /**
     * Triggers paging when the list is scrolled "up", and reports the floating date through the
     * given listener.
     */
    class ConversationPagingListener(
        visibleThreshold: Int,
        private val fragment: ChatFragment,
        manager: RecyclerView.LayoutManager?,
        listener: FloatingDateListener?
    ) : EndlessScrollListener((manager as LinearLayoutManager?)!!, visibleThreshold, "up", listener) {
        // With PAGE_SIZE 25 and page 3, 40 held messages trigger a load (40 ≥ 25 and 50 ≥ 40), but
        // 51 do not. messages.value or channelId being null throws.
        override fun onLoadMore(page: Int, view: RecyclerView) {
            // Loads the next page only when every page scrolled so far is already full.
            if ((fragment.viewModel.messages.value!!.size >= PAGE_SIZE)
                && ((page - 1) * PAGE_SIZE >= fragment.viewModel.messages.value!!.size)
                && fragment.viewModel.messageCount > 0
            ) {
                fragment.viewModel.getConversation(fragment.viewModel.channelId!!, page)
            }
        }
    }

    class FloatingDateListener(private val chatFragment: ChatFragment) :
        ScrollCallback {
        /**
         * The date bar is shown even when the position is out of range or the date is blank. In
         * that case the previous text stays.
         */
        override fun showDate(position: Int) {
            chatFragment.layoutDate.visibility = View.VISIBLE
            if ((0 <= position) && (chatFragment.viewModel.messages.value != null) && (chatFragment.viewModel.messages.value!!.size > position)) {
                if (!chatFragment.viewModel.messages.value!![position].date.isBlank()) {
                    // The text is parsed with parsePattern and reprinted with displayPattern, with
                    // the first letter capitalised.
                    chatFragment.floatingDate.text =
                        StringUtils.capitalize(
                            DateTimeFormat.forPattern(chatFragment.displayPattern)
                                .print(
                                    DateTimeFormat.forPattern(chatFragment.parsePattern)
                                        .parseDateTime(chatFragment.viewModel.messages.value!![position].date)
                                )
                        )
                }
            }
        }

        override fun hideDate(position: Int) {
            chatFragment.layoutDate.visibility = View.GONE
        }
    }

    /**
     * The subclass keeps the generic type for Gson, which erasure would otherwise lose.
     */
    class MessageListTypeToken : TypeToken<ArrayList<ChatMessage?>?>()

    class MessageTypeToken : TypeToken<ChatMessage?>()

    class PatientTypeToken : TypeToken<PatientBO?>()

    companion object {
        private const val PAGE_SIZE: Int = 25
    }
}
