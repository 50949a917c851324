/*
 * Robolectric tests of one conversation screen, for patient 101 in conversation 501, against a
 * BackendStub whose "messages" list stores the chat. signIn clears FileProvider's cache, starts a
 * signed-in backend, saves the user, connects the cable, registers file types and grants storage
 * and audio permissions. Each test opens ChatActivity with the extras the home list passes and
 * waits for the first page of 25 messages. It then acts through the fragment's views,
 * ChatMenuItemListener, click listeners or activity results, and waitFor blocks until the
 * adapter's list and the stub's stored message agree. The fragment is always looked up by its
 * "chatFragment" tag, and its adapter read through it.
 */
package com.dallario.ifeeltherapist.chat

import androidx.core.content.FileProvider
import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import app.chat.ChatAdapter
import app.chat.ChatMenuItemListener
import app.chat.ChatMessageClickListener
import app.util.ServerConfig
import backend.BackendStub
import com.dallario.ifeeltherapist.broadcast.startLoggedInBackend
import com.dallario.ifeeltherapist.broadcast.waitFor
import backend.ChatRoutes
import backend.HomeRoutes
import backend.obj
import backend.str
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.ChatActivity
import com.dallario.ifeeltherapist.activities.VideoCaptureActivity
import com.dallario.ifeeltherapist.domain.UserBO
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.fragments.ChatFragment
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import com.google.gson.Gson
import org.junit.After
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Chat jobs: a conversation opened in ChatActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private lateinit var stub: BackendStub
    private lateinit var controller: ActivityController<ChatActivity>
    /**
     * These getters read again on each use because open() replaces the controller, and
     * repliesToAMessage opens the chat twice.
     */
    private val activity get() = controller.get()
    private val fragment get() = activity.supportFragmentManager.findFragmentByTag("chatFragment") as ChatFragment
    /**
     * The !! fails when the fragment has not yet created its adapter.
     */
    private val adapter get() = fragment.messageAdapter!!
    private fun shown() = adapter.currentList
    /**
     * Takes the last stored message with that body, so an edited or resent message is read from
     * its newest entry; throws if there is none.
     */
    private fun stored(body: String) = stub.list("messages").map { it.asJsonObject }.last { it.str("body") == body }

    @Before
    fun signIn() {
        // FileProvider keeps its roots per authority in a static map, but each Robolectric test has new folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        stub = startLoggedInBackend()
        val app = App.instance
        app.saveUser(UserBO(7, "ana.therapist@example.com", "Ana", "Ana", "Lopez", "en", true, "cable-7"))
        app.connectCable("cable-7")
        // Maps the extensions of the PDFs, voice notes (3gpp) and video notes (mp4) used below to
        // their types, so type lookups for these files resolve.
        val mime = shadowOf(MimeTypeMap.getSingleton())
        mime.addExtensionMimeTypeMapping("pdf", "application/pdf")
        mime.addExtensionMimeTypeMapping("3gpp", "audio/3gpp")
        mime.addExtensionMimeTypeMapping("mp4", "video/mp4")
        // Granted up front so that attaching, recording and saving files go ahead without
        // permission prompts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun tearDown() = stub.shutdown()

    /** Opens Marta's conversation as the home list does, and waits for its first page. */
    private fun open() {
        // The patient is passed as JSON in the actualPatient extra, next to the chat, channel and
        // nickname extras.
        val patient = PatientBO(101, "Marta", false, "monthly", "", "", "", false, false, listOf(), "", 0, false, "", "", false, null, null, null)
        val intent = Intent(App.instance, ChatActivity::class.java).putExtra("chat", "101").putExtra("nickname", "Marta")
            .putExtra("channelId", "501").putExtra("channelName", "conversation_501").putExtra("actualPatient", Gson().toJson(patient))
        controller = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        // The first page holds 25 messages, so waitFor returns once the history has loaded.
        waitFor { fragment.messageAdapter?.currentList?.size == 25 }
    }


    /** The row of the message with [body], built and bound by the chat adapter. */
    private fun row(body: String): ChatAdapter.MessageViewHolder {
        // If no message has that body, indexOfFirst gives -1 and the calls below fail.
        val position = shown().indexOfFirst { it.body == body }
        // The holder is created and bound straight through the adapter, outside any layout pass,
        // so its views show exactly what binding wrote.
        val holder = adapter.createViewHolder(fragment.recyclerView, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder
    }

    /** A choice in the message's context menu (0 unfavorite, 1 favorite, 2 copy, 3 edit, 4 delete, 5 answer). */
    private fun menu(body: String, choice: Int) = ChatMenuItemListener(row(body), adapter, choice).onMenuItemClick(RoboMenuItem())

    private fun type(text: String) {
        // Sending reads whatever the input holds, so a pending reply or edit target applies to
        // this text.
        fragment.text.setText(text)
        fragment.send.performClick()
    }

    @Test
    fun opensConversationWithPagedHistory() {
        open()
        assertEquals("Marta", activity.titleText.text.toString())
        // The filter action stays hidden on this toolbar.
        assertEquals(false, activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.filter).isVisible)
        // The first page holds messages 6 to 30, oldest first, i.e. the newest 25 of the 30
        // messages.
        assertEquals("Reply from Ana 30", shown().last().body)
        assertEquals("Reply from Ana 6", shown().first().body)
        // Scrolling up to the top asks the paging listener for the older page
        ChatFragment.ConversationPagingListener(1, fragment, fragment.recyclerView.layoutManager, null).onLoadMore(2, fragment.recyclerView)
        // After the older page the list holds all 30 messages, and the oldest is now first.
        waitFor { shown().size == 30 }
        assertEquals("Hello from Marta 1", shown().first().body)
    }

    @Test
    fun sendsATextMessage() {
        open()
        type("See you on Monday")
        waitFor { shown().last().body == "See you on Monday" }
        // user_id "7" is the therapist saved in signIn.
        assertEquals("7", stored("See you on Monday").str("user_id"))
        // The input is cleared once the message is sent.
        assertEquals("", fragment.text.text.toString())
    }

    @Test
    fun repliesToAMessage() {
        open()
        // Choice 5 opens the reply bar with the quoted message.
        menu("Hello from Marta 29", 5)
        assertEquals(View.VISIBLE, fragment.replyLayout.visibility)
        assertEquals("Hello from Marta 29", fragment.replyBody.text.toString())
        type("Yes, I read it")
        waitFor { shown().last().body == "Yes, I read it" }
        // reply_message_id holds the stored id of the quoted message.
        assertEquals("9029", stored("Yes, I read it").str("reply_message_id"))
        // Sending a reply also closes the bar.
        assertEquals(View.GONE, fragment.replyLayout.visibility)
        menu("Hello from Marta 27", 5)
        type("And that one")
        waitFor { shown().last().body == "And that one" }
        assertEquals("9027", stored("And that one").str("reply_message_id"))
        type("Not a reply")
        waitFor { shown().last().body == "Not a reply" }
        // The previous send cleared the reply target, so this message carries no reply id.
        assertNull(stored("Not a reply").str("reply_message_id"))
        // Cancel closes the bar and drops the reply target
        menu("Hello from Marta 25", 5)
        fragment.cancelReply.performClick()
        assertEquals(View.GONE, fragment.replyLayout.visibility)
        assertNull(fragment.viewModel.replyTo)
        // Opened again, the reply to Marta's message shows her name over the quote
        open()
        assertEquals("Marta", row("Yes, I read it").repliedMessageName.text.toString())
    }

    @Test
    fun resendsAQueuedMessageOnceConnected() {
        open()
        // Waits until the chat's channel is subscribed for client 7 and patient 101 before the
        // stub starts refusing.
        assertTrue(HomeRoutes.cable(stub).awaitSubscribed("ConversationChannel", mapOf("client_id" to 7, "user_id" to 101)))
        // While refusing, the message goes to pendingMessagesLiveData, yet the list still shows
        // it.
        stub.refusing = true
        type("Sent while down")
        waitFor { fragment.viewModel.pendingMessagesLiveData.value!!.any { it.body == "Sent while down" } }
        assertTrue(shown().any { it.body == "Sent while down" })
        // The server is back and confirms the chat's channel again
        stub.refusing = false
        // Reloading the subscriptions confirms the channel again; the pending queue must then be
        // sent and emptied.
        App.helper.consumer!!.subscriptions.reload()
        waitFor { stored("Sent while down").str("user_id") == "7" && fragment.viewModel.pendingMessagesLiveData.value!!.isEmpty() }
    }

    @Test
    fun editsOwnMessage() {
        open()
        // Choice 3 puts the message's body into the input, so the next send edits it.
        menu("Reply from Ana 30", 3)
        assertEquals("Reply from Ana 30", fragment.text.text.toString())
        type("Reply from Ana, corrected")
        waitFor { shown().last().body == "Reply from Ana, corrected" && shown().last().isEdited }
        // The stub's last entry is the edited message, so the edit changed it in place and added
        // no new message.
        assertEquals("Reply from Ana, corrected", stub.list("messages").last().asJsonObject.str("body"))
    }

    @Test
    fun deletesOwnMessageAfterConfirming() {
        open()
        menu("Reply from Ana 28", 4)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The confirmation dialog's R.id.button carries out the deletion.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.button).performClick()
        waitFor { shown().first { it.body == "Reply from Ana 28" }.isDeleted }
        assertTrue(stored("Reply from Ana 28").get("deleted").asBoolean)
        // A deleted message's row shows deleted_message in place of its body.
        assertEquals(App.instance.getString(R.string.deleted_message), row("Reply from Ana 28").body.text.toString())
    }

    @Test
    fun copiesAMessagesText() {
        open()
        menu("Hello from Marta 27", 2)
        val clipboard = App.instance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Hello from Marta 27", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun favouritesAndUnfavouritesAMessage() {
        open()
        // Choice 1 sets the favorite flag and choice 0 clears it; each is checked both in the list
        // and in the stored message.
        menu("Hello from Marta 25", 1)
        waitFor { shown().first { it.body == "Hello from Marta 25" }.isFavorite }
        assertTrue(stored("Hello from Marta 25").get("is_favorite").asBoolean)
        menu("Hello from Marta 25", 0)
        waitFor { !shown().first { it.body == "Hello from Marta 25" }.isFavorite }
        assertTrue(!stored("Hello from Marta 25").get("is_favorite").asBoolean)
    }

    @Test
    fun liveMessagesShowAndAreMarkedRead() {
        open()
        assertTrue(HomeRoutes.cable(stub).awaitSubscribed("ConversationChannel", mapOf("client_id" to 7, "user_id" to 101)))
        // The stub pushes the patient's message over the cable, not through a reply to any
        // request.
        ChatRoutes.patientSends(stub, 101, "Are you there?")
        waitFor { shown().last().body == "Are you there?" }
        // Showing the message in the open chat gets every message from patient 101 marked read.
        waitFor { ChatRoutes.allRead(stub, 101) }
        // A typing event from the patient shows the typing bar.
        HomeRoutes.patientTyping(stub, 101, true)
        waitFor { activity.findViewById<View>(R.id.layout_typing).visibility == View.VISIBLE }
    }

    @Test
    fun sendsFilesThenText() {
        open()
        for (name in listOf("report", "plan")) {
            // A small PDF in the cache folder, picked as the attachment below.
            val file = File(App.instance.cacheDir, "$name.pdf").apply { writeText("%PDF-1.4 $name") }
            activity.findViewById<View>(R.id.more_attachments).performClick()
            assertTrue(fragment.attachmentsLayout.isShown)
            activity.findViewById<View>(R.id.chat__btn__attach).performClick()
            // Attach opens an ACTION_GET_CONTENT picker for a result; its answer is fed back with
            // the file's URI.
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            waitFor { fragment.chatPreview.visibility == View.VISIBLE }
            // While a file preview is pending, the text input is disabled.
            assertFalse(fragment.text.isEnabled)
            fragment.send.performClick()
            assertEquals(View.GONE, fragment.attachmentsLayout.visibility)
            // Waits until the new row has layout 4 and the preview has closed.
            waitFor { shown().last().layout == 4 && fragment.chatPreview.visibility == View.GONE }
            val url = stub.list("messages").last().asJsonObject.getAsJsonObject("file").str("url")!!
            // Downloads the stored URL to check that the upload carried the file's exact bytes.
            assertEquals("%PDF-1.4 $name", java.net.URL(url).readText())
        }
        // With no preview pending, the input is enabled again.
        assertTrue(fragment.text.isEnabled)
        type("Both files are there")
        waitFor { shown().last().body == "Both files are there" }
    }

    @Test
    fun recordsAndSendsAVoiceNote() {
        open()
        // Tapping audio opens the recording layout and sets pendingFileName.
        fragment.audio.performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_audio).visibility)
        // What the microphone recorded
        File(fragment.viewModel.pendingFileName!!).writeBytes(ByteArray(64) { it.toByte() })
        val button = activity.findViewById<Button>(R.id.send_audio)
        // The first click on send_audio shows the preview; the second sends the voice note.
        button.performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_preview).visibility)
        button.performClick()
        waitFor { shown().last().layout == 2 }
        assertTrue(stub.list("messages").last().asJsonObject.getAsJsonObject("audio").str("url")!!.endsWith("audioMessage.3gpp"))
    }

    @Test
    fun recordsAndSendsAVideoNote() {
        open()
        activity.findViewById<View>(R.id.video_note).performClick()
        // The video note is recorded in VideoCaptureActivity, started for a result.
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(VideoCaptureActivity::class.java.name, capture.intent.component!!.className)
        val video = File(App.instance.getExternalFilesDir(null), "videoMessage.mp4").apply { writeBytes(ByteArray(128)) }
        // The result carries the recorded file's path in "url", together with the chat's
        // identifiers.
        val result = Intent().putExtra("url", video.path).putExtra("channelName", "conversation_501").putExtra("channelId", "501")
            .putExtra("chat", "101").putExtra("nickname", "Marta")
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, result)
        waitFor { shown().last().layout == 3 }
        assertTrue(stub.list("messages").last().asJsonObject.getAsJsonObject("video_object").str("url")!!.endsWith("videoMessage.mp4"))
    }

    @Test
    fun opensAFileFromAMessage() {
        // addUpload stores the bytes in the stub and returns the URL they are served from.
        val url = ChatRoutes.addUpload(stub, "plan.pdf", "application/pdf", "%PDF-1.4 plan".toByteArray())
        // A stored message from patient 101 with layout 4 whose file object points at that URL.
        stub.list("messages").add(obj("id" to "9100", "conversation_id" to 501, "body" to "", "uuid" to "file-1",
            "created_at" to HomeRoutes.now(), "user_id" to "101", "layout" to 4, "file" to obj("url" to url)))
        open()
        val message = shown().last()
        ChatMessageClickListener(adapter, message, 1).onClick(null)
        // peek leaves the intent queued, so nextStartedActivity can take it on the next line.
        waitFor { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val view = shadowOf(activity).nextStartedActivity
        // The viewer receives a URI from the app's FileProvider authority, not the download URL.
        assertEquals("com.dallario.ifeeltherapist.provider", view.data!!.authority)
        // The file is downloaded into the "files" folder under external files before it is shown.
        assertEquals("%PDF-1.4 plan", File(App.instance.getExternalFilesDir(null), "files").listFiles()!!.single { it.name.endsWith(".pdf") }.readText())
    }

    @Test
    fun showsAnImageMessage() {
        // An image-layout message with no body and no file object.
        stub.list("messages").add(obj("id" to "9101", "conversation_id" to 501, "body" to "", "uuid" to "image-1",
            "created_at" to HomeRoutes.now(), "user_id" to "101", "layout" to 1))
        open()
        // The image row binds without touching the text, time or date views its holder never looks up
        assertEquals("image-1", row("").message!!.uuid)
    }
}
