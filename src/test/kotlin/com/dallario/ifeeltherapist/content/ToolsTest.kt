package com.dallario.ifeeltherapist.content

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.chat.ContentAdapter
import app.ui.listeners.WebViewFragment
import backend.BackendStub
import backend.str
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.ContentSharingActivity
import com.dallario.ifeeltherapist.activities.WebViewActivity
import com.dallario.ifeeltherapist.domain.ExerciseBO
import com.dallario.ifeeltherapist.content.ContentTestSupport.chatFragment
import com.dallario.ifeeltherapist.content.ContentTestSupport.openChat
import com.dallario.ifeeltherapist.content.ContentTestSupport.toolDetail
import com.dallario.ifeeltherapist.broadcast.waitFor
import com.dallario.ifeeltherapist.fragments.ContentSharingDetailFragment
import com.dallario.ifeeltherapist.fragments.ContentSharingFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.net.URL

/** The tools library, a tool's detail, sharing a tool into the chat, and the web page. */
@RunWith(RobolectricTestRunner::class)
class ToolsTest {
    private lateinit var stub: BackendStub
    private lateinit var baseUrl: String

    @Before
    fun setUp() {
        stub = ContentTestSupport.signIn()
        baseUrl = app.util.ServerConfig.SERVICES_URL
    }

    @After
    fun tearDown() = stub.shutdown()

    private fun library(intent: Intent = Intent(App.instance, ContentSharingActivity::class.java)): ContentSharingActivity =
        Robolectric.buildActivity(ContentSharingActivity::class.java, intent).setup().get()

    private fun list(activity: ContentSharingActivity) = activity.supportFragmentManager.fragments.first() as ContentSharingFragment

    private fun detail(activity: ContentSharingActivity) =
        activity.supportFragmentManager.fragments.last { it is ContentSharingDetailFragment } as ContentSharingDetailFragment

    private fun titles(fragment: ContentSharingFragment): List<String> {
        val adapter = fragment.adapter!!
        return (0 until adapter.itemCount).map { position -> bound(fragment, position).title.text.toString() }
    }

    private fun bound(fragment: ContentSharingFragment, position: Int): ContentAdapter.ContentViewHolder {
        val adapter = fragment.adapter!!
        val holder = adapter.createViewHolder(fragment.contentList, 0)!!
        adapter.bindViewHolder(holder, position)
        return holder
    }

    /** Taps the tool titled [title] in the list. */
    private fun tap(fragment: ContentSharingFragment, title: String) {
        val position = titles(fragment).indexOf(title)
        bound(fragment, position).layoutCard.performClick()
    }

    @Test
    fun browsesTheLibraryBySectionAndLanguage() {
        val activity = library()
        val fragment = list(activity)
        waitFor { fragment.adapter?.itemCount == 6 }
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.podcast))
        waitFor { fragment.adapter?.itemCount == 3 }
        assertEquals("Podcasts", activity.toolbar.findViewById<TextView>(R.id.title_custom).text.toString())
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.spanish))
        waitFor { titles(fragment) == listOf("Respirar con la ansiedad") }
    }

    @Test
    fun pausedPodcastResumesWhereItStopped() {
        val activity = library()
        val fragment = list(activity)
        waitFor { fragment.adapter?.itemCount == 6 }
        tap(fragment, "Breathing through anxiety")
        waitFor { detail(activity).viewModel.podcast.value != null }
        val audio = (detail(activity).viewModel.podcast.value as ExerciseBO.PodcastBO).audio
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), ShadowMediaPlayer.MediaInfo(312000, 0))
        val view = detail(activity).requireView()
        view.findViewById<View>(R.id.button_play).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        view.findViewById<View>(R.id.button_pause).performClick()
        val player = detail(activity).audioPlayer!!.mediaPlayer!!
        val paused = player.currentPosition
        assertTrue(paused >= 19000)
        view.findViewById<View>(R.id.button_play).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(player.isPlaying)
        assertTrue(player.currentPosition >= paused + 4000)
    }

    @Test
    fun showsAToolsDetail() {
        val activity = library()
        val fragment = list(activity)
        waitFor { fragment.adapter?.itemCount == 6 }
        tap(fragment, "Gratitude journal")
        waitFor { detail(activity).view?.findViewById<TextView>(R.id.exercise_text)?.text?.isNotEmpty() == true }
        val view = detail(activity).requireView()
        assertEquals("Write down three things you are grateful for today.", view.findViewById<TextView>(R.id.exercise_text).text.toString())
        assertEquals("Exercises", activity.toolbar.findViewById<TextView>(R.id.title_custom).text.toString())
        // A pill opened from a tool message in the chat shows its HTML
        val pill = library(Intent(App.instance, ContentSharingActivity::class.java).putExtra("comesFromChat", true)
            .putExtra("toolId", "21").putExtra("contentType", 3).putExtra("toolLanguage", "en"))
        waitFor { detail(pill).view?.findViewById<WebView>(R.id.pill_text)?.visibility == View.VISIBLE }
        val webView = detail(pill).requireView().findViewById<WebView>(R.id.pill_text)
        assertEquals("<h1>Panic attacks</h1><p>A sudden wave of fear that peaks within minutes.</p>", String(Base64.decode(shadowOf(webView).lastLoadData.data, Base64.DEFAULT), Charsets.UTF_8))
        assertEquals(View.GONE, detail(pill).requireView().findViewById<View>(R.id.chat__container__chat_input).visibility)
    }

    @Test
    fun sharesAToolIntoTheChatAndItsCardOpensIt() {
        val chat = openChat()
        for ((title, kind, label) in listOf(Triple("Gratitude journal", "exercise", R.string.exercise), Triple("Breathing through anxiety", "podcast", R.string.podcast))) {
            chat.get().findViewById<View>(R.id.more_attachments).performClick()
            assertTrue(chatFragment(chat.get()).attachmentsLayout.isShown)
            chat.get().findViewById<View>(R.id.generals).performClick()
            val request = shadowOf(chat.get()).nextStartedActivityForResult
            val activity = library(request.intent)
            val fragment = list(activity)
            waitFor { fragment.adapter?.itemCount == 6 }
            tap(fragment, title)
            waitFor { detail(activity).view?.findViewById<TextView>(R.id.title)?.text?.isNotEmpty() == true }
            val view = detail(activity).requireView()
            view.findViewById<TextView>(R.id.text).text = "Try $title"
            view.findViewById<View>(R.id.send).performClick()
            val result = shadowOf(activity)
            assertEquals(Activity.RESULT_OK, result.resultCode)
            shadowOf(chat.get()).receiveResult(request.intent, Activity.RESULT_OK, result.resultIntent)
            waitFor { stub.list("messages").last().asJsonObject.str("body") == "Try $title" }
            assertEquals(View.GONE, chatFragment(chat.get()).attachmentsLayout.visibility)
            val sent = stub.list("messages").last().asJsonObject
            assertEquals("10", sent.get("layout").asString)
            assertEquals(result.resultIntent.getStringExtra("toolId"), sent.getAsJsonObject("tool").str("id"))
            assertEquals(kind, sent.getAsJsonObject("tool").str("type_of_exercise"))
            assertEquals(title, sent.getAsJsonObject("tool").str("title"))
            // The card just sent shows the tool's kind and opens the tool
            val chatFragment = chatFragment(chat.get())
            waitFor { chatFragment.messageAdapter!!.currentList.last().body == "Try $title" }
            val adapter = chatFragment.messageAdapter!!
            val card = adapter.createViewHolder(chatFragment.recyclerView, adapter.getItemViewType(adapter.itemCount - 1))
            adapter.bindViewHolder(card, adapter.itemCount - 1)
            assertEquals(App.instance.getString(label), card.exerciseType.text.toString())
            card.layoutExercise.performClick()
            assertEquals(title, toolDetail(shadowOf(chat.get()).nextStartedActivity).findViewById<TextView>(R.id.title).text.toString())
        }
    }

    @Test
    fun showsAWebPage() {
        val url = baseUrl + "pages/about"
        val intent = Intent(App.instance, WebViewActivity::class.java).putExtra("url", url).putExtra("title", "About therapy")
        val controller = Robolectric.buildActivity(WebViewActivity::class.java, intent)
        // The theme the manifest gives this activity (it shows an action bar with Up)
        controller.get().setTheme(R.style.WebViewTheme)
        val activity = controller.setup().get()
        val fragment = activity.supportFragmentManager.fragments.first() as WebViewFragment
        assertEquals(url, shadowOf(fragment.webView).lastLoadedUrl)
        assertEquals("About therapy", activity.title.toString())
        assert(URL(url).readText().contains("<h1>About therapy</h1>"))
    }
}
