/*
 * Drives the message search and favourites screens that are reached from the chat menu, under
 * Robolectric against the backend stub that signIn starts before each test. fromChatMenu opens the
 * chat, fires a menu item on its fragment and builds the screen from the intent the chat started;
 * searchFor and favourites build on it. row binds one detached view holder so its views and
 * listeners can be clicked. Conversation 501 is seeded with 30 messages: odd numbers are "Hello
 * from Marta N" and even numbers are "Reply from Ana N". The expected hits, pages and counts come
 * from those messages and from extra messages the tests push into stub.list("messages"). Search
 * results go back to the chat through receiveResult, using the intent kept in searchIntent.
 */
package com.dallario.ifeeltherapist.content

import androidx.core.content.FileProvider
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatThreadAdapter
import app.chat.FavoriteMenuItemListener
import app.chat.MessageMenuClickListener
import app.chat.MessagesAdapter
import app.ui.EndlessScrollListener
import backend.BackendStub
import backend.ChatRoutes
import backend.obj
import backend.str
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.ChatActivity
import com.dallario.ifeeltherapist.activities.FavoriteMessagesActivity
import com.dallario.ifeeltherapist.activities.SearchMessagesActivity
import com.dallario.ifeeltherapist.content.ContentTestSupport.chatFragment
import com.dallario.ifeeltherapist.content.ContentTestSupport.openChat
import com.dallario.ifeeltherapist.content.ContentTestSupport.toolDetail
import com.dallario.ifeeltherapist.broadcast.waitFor
import com.dallario.ifeeltherapist.fragments.FavoriteMessagesFragment
import com.dallario.ifeeltherapist.fragments.SearchMessagesFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem

/** Searching a conversation's messages and the favourites list, started from the chat. */
@RunWith(RobolectricTestRunner::class)
class SearchFavoritesTest {
    /**
     * Replaced by a fresh signed-in stub in every setUp and shut down in tearDown.
     */
    private lateinit var stub: BackendStub
    /**
     * Set by fromChatMenu, so tests can later deliver results to the same chat or inspect it.
     */
    private lateinit var chat: ActivityController<ChatActivity>

    @Before
    fun setUp() {
        // FileProvider keeps its roots per authority in a static map, but each Robolectric test has new folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Gives every test its own stub and a signed-in therapist, so changes to stub data never
        // leak between tests.
        stub = ContentTestSupport.signIn()
    }

    /**
     * Stops the stub so the next test can start its own.
     */
    @After
    fun tearDown() = stub.shutdown()

    /** The chat's menu item [id] starts the next screen; it is built from the intent the chat sent. */
    private fun <A : Activity> fromChatMenu(id: Int, type: Class<A>): Pair<Intent, A> {
        // Every call opens a new chat and overwrites the chat field.
        chat = openChat()
        chatFragment(chat.get()).onOptionsItemSelected(RoboMenuItem(id))
        // The chat starts search for a result, so that record is kept for receiveResult. The
        // screen itself is still built from the plain started-activity record on the next line.
        val forResult = if (id == R.id.search) shadowOf(chat.get()).nextStartedActivityForResult.intent else null
        val intent = shadowOf(chat.get()).nextStartedActivity
        // Fails early if the menu item launched some other screen.
        assertEquals(type.name, intent.component!!.className)
        // For search, the returned intent is the for-result one, because that is the one the chat
        // matches when a result comes back.
        return (forResult ?: intent) to Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Written by searchFor and read by goesToAHitInTheChat to hand the search result back to the
     * chat.
     */
    private lateinit var searchIntent: Intent

    /**
     * Types the query and clicks search. The adapter only becomes non-null once the results
     * arrive, so the caller can read hits right away.
     */
    private fun searchFor(text: String): Pair<SearchMessagesActivity, SearchMessagesFragment> {
        val (intent, activity) = fromChatMenu(R.id.search, SearchMessagesActivity::class.java)
        searchIntent = intent
        val fragment = activity.supportFragmentManager.fragments.first() as SearchMessagesFragment
        fragment.text.setText(text)
        fragment.search.performClick()
        waitFor { fragment.adapter != null }
        return activity to fragment
    }

    /**
     * indexOfFirst picks the first message with that body. Building and binding the holder by hand
     * gives usable views without a layout pass.
     */
    private fun row(adapter: MessagesAdapter, recycler: RecyclerView, body: String): MessagesAdapter.MessageViewHolder {
        val position = adapter.messages.indexOfFirst { it.body == body }
        val holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position)) as MessagesAdapter.MessageViewHolder
        adapter.bindViewHolder(holder, position)
        return holder
    }

    @Test
    fun searchesTheConversation() {
        // Among the 30 seeded messages, "Marta 1" matches only the odd ones with that prefix: 1,
        // 11, 13, 15, 17 and 19, which makes six hits. The numbers 21 to 29 do not contain "Marta
        // 1".
        val (_, fragment) = searchFor("Marta 1")
        assertEquals(listOf("Hello from Marta 1", "Hello from Marta 11", "Hello from Marta 13", "Hello from Marta 15",
            "Hello from Marta 17", "Hello from Marta 19"), fragment.adapter!!.messages.map { it.body })
        // With hits, the list shows and the empty-state layout stays hidden.
        assertEquals(View.VISIBLE, fragment.recyclerView.visibility)
        assertEquals(View.GONE, fragment.layoutNoMessages.visibility)
    }

    @Test
    fun goesToAHitInTheChat() {
        val (search, fragment) = searchFor("Marta 1")
        // "Go to" on a message older than the chat's loaded page
        MessageMenuClickListener(row(fragment.adapter!!, fragment.recyclerView, "Hello from Marta 1"), fragment.adapter!!, 1)
            .onMenuItemClick(RoboMenuItem())
        // Finishing means search has set its result for the chat.
        waitFor { search.isFinishing }
        val result = shadowOf(search)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The newest page of 25 covers messages 6 to 30, so message 1 is on page 2.
        assertEquals(2, result.resultIntent.getIntExtra("page", 0))
        // Delivers the result as if search had returned to the chat, matched by the saved request
        // intent.
        shadowOf(chat.get()).receiveResult(searchIntent, Activity.RESULT_OK, result.resultIntent)
        val chatFragment = chatFragment(chat.get())
        // After page 2 loads, the adapter holds 25 + 5 = 30 messages.
        waitFor { chatFragment.messageAdapter!!.currentList.size == 30 }
        // The chat selects the hit that search went to.
        assertEquals("Hello from Marta 1", chatFragment.viewModel.selectedMessage!!.body)
    }

    @Test
    fun copiesAndOpensAFileFromAResult() {
        // The stub now serves these bytes at the returned URL, and the message below points its
        // file at that URL.
        val url = ChatRoutes.addUpload(stub, "report.pdf", "application/pdf", "%PDF-1.4 lab".toByteArray())
        // A message with a file in conversation 501 whose body is the only one matching "report".
        stub.list("messages").add(obj("id" to "9100", "conversation_id" to 501, "body" to "Lab report", "uuid" to "lab-1",
            "created_at" to "2026-01-16T10:00:00.000+0000", "user_id" to "7", "is_favorite" to false, "layout" to 4,
            "file" to obj("url" to url)))
        val (search, fragment) = searchFor("report")
        val holder = row(fragment.adapter!!, fragment.recyclerView, "Lab report")
        // Menu entry 0 copies the message body, as the clipboard check on the next line confirms.
        MessageMenuClickListener(holder, fragment.adapter!!, 0).onMenuItemClick(RoboMenuItem())
        val clipboard = App.instance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Lab report", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Clicking the attachment makes the search screen start a viewer for the file.
        holder.surfaceView.performClick()
        var opened: Intent? = null
        // Polls until a started intent appears and keeps it for the checks below.
        waitFor { shadowOf(search).nextStartedActivity?.also { opened = it } != null }
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        assertEquals("application/pdf", opened!!.type)
        // Reading the viewer's URI back through the content resolver proves the downloaded file
        // holds exactly the uploaded bytes.
        assertEquals("%PDF-1.4 lab", App.instance.contentResolver.openInputStream(opened!!.data!!)!!.reader().readText())
    }

    /**
     * Marks the first count messages of conversation 501 in stub order as favourites, so
     * favourites(3) marks messages 1 to 3. Then it opens the favourites screen from the chat menu.
     */
    private fun favourites(count: Int): FavoriteMessagesFragment {
        stub.list("messages").map { it.asJsonObject }.filter { it.get("conversation_id").asInt == 501 }.take(count)
            .forEach { it.addProperty("is_favorite", true) }
        val (_, activity) = fromChatMenu(R.id.favorite_messages, FavoriteMessagesActivity::class.java)
        return activity.supportFragmentManager.fragments.first() as FavoriteMessagesFragment
    }

    @Test
    fun listsFavouritesPageByPage() {
        // All 30 seeded messages become favourites, more than one page holds.
        val fragment = favourites(30)
        waitFor { fragment.messagesAdapter?.messages?.size == 25 }
        // The first page is the newest 25 (messages 6 to 30), shown oldest first, so it starts at
        // "Reply from Ana 6".
        assertEquals("Reply from Ana 6", fragment.messagesAdapter!!.messages.first().body)
        // Scrolling down asks the fragment's paging listener for page 2
        @Suppress("UNCHECKED_CAST")
        val listeners = RecyclerView::class.java.getDeclaredField("mScrollListeners").apply { isAccessible = true }
            .get(fragment.recyclerView) as List<RecyclerView.OnScrollListener>
        (listeners.first { it is EndlessScrollListener } as EndlessScrollListener).onLoadMore(2, fragment.recyclerView)
        // Page 2 adds the remaining 5 messages, making 30.
        waitFor { fragment.messagesAdapter?.messages?.size == 30 }
        // The older page goes in front, so message 1 now comes first.
        assertEquals("Hello from Marta 1", fragment.messagesAdapter!!.messages.first().body)
    }

    @Test
    fun opensAFavouriteTool() {
        // Adds two favourite tool messages, ids "9221" (pill 21) and "921" (podcast 1), to
        // conversation 501.
        for ((id, kind, title) in listOf(Triple("21", "pill", "What is a panic attack?"), Triple("1", "podcast", "Breathing through anxiety")))
            stub.list("messages").add(obj("id" to "92$id", "conversation_id" to 501, "body" to "", "uuid" to "tool-$id", "created_at" to "2026-01-16T10:00:00.000+0000",
                "user_id" to "7", "is_favorite" to true, "layout" to 10, "tool" to obj("id" to id, "type_of_exercise" to kind, "locale" to "en", "title" to title, "image" to "")))
        // favourites(0) marks no seeded message, so only the two tool messages are listed.
        val fragment = favourites(0)
        waitFor { fragment.messagesAdapter?.messages?.size == 2 }
        val adapter = fragment.messagesAdapter!!
        for ((position, message) in adapter.messages.withIndex()) {
            val holder = adapter.createViewHolder(fragment.recyclerView, adapter.getItemViewType(position)) as ChatThreadAdapter.ChatViewHolder
            adapter.bindViewHolder(holder, position)
            // Clicking a tool card starts the tool screen, which toolDetail opens and waits on.
            holder.layoutExercise.performClick()
            val tool = toolDetail(shadowOf(fragment.requireActivity()).nextStartedActivity)
            assertEquals(message.exercise!!.title, tool.findViewById<TextView>(R.id.title).text.toString())
        }
        // Each kind is fetched from its own endpoint: pills/21 for the pill and podcasts/1 for the
        // podcast.
        assertTrue(stub.requests.containsAll(listOf("GET /api/v3/therapists/tools/pills/21", "GET /api/v3/therapists/tools/podcasts/1")))
    }

    @Test
    fun removesAFavourite() {
        // Favourites messages 1 to 3.
        val fragment = favourites(3)
        waitFor { fragment.messagesAdapter?.messages?.size == 3 }
        val adapter = fragment.messagesAdapter!!
        // "Reply from Ana 2" is message 2, stored in the stub with uuid "seed-501-02".
        val position = adapter.messages.indexOfFirst { it.body == "Reply from Ana 2" }
        val holder = adapter.createViewHolder(fragment.recyclerView, adapter.getItemViewType(position)) as ChatThreadAdapter.ChatViewHolder
        adapter.bindViewHolder(holder, position)
        // Entry 0 of the favourite menu removes the favourite here.
        FavoriteMenuItemListener(holder, adapter, 0).onMenuItemClick(RoboMenuItem())
        // The fragment swaps in a new adapter after reloading, so this waits for that new adapter
        // and its 2 remaining rows.
        waitFor { fragment.messagesAdapter !== adapter && fragment.messagesAdapter!!.messages.size == 2 }
        assertFalse(fragment.messagesAdapter!!.messages.any { it.body == "Reply from Ana 2" })
        // The change is saved on the stub's record, not just dropped from the list.
        assertFalse(stub.list("messages").map { it.asJsonObject }.first { it.str("uuid") == "seed-501-02" }.get("is_favorite").asBoolean)
    }
}
