/*
 * Builds the shared Robolectric fixtures for the content tests. signIn has to run first: it starts
 * a logged-in backend stub, stores a therapist user, maps the pdf extension to application/pdf and
 * grants storage permissions. The other helpers rely on the stub and user that signIn sets up.
 * openChat opens ChatActivity on patient 101 and channel 501, then waits until the chat fragment
 * shows 25 messages. toolDetail starts ContentSharingActivity and returns its single fragment's
 * view once a title appears. chatFragment finds the chat fragment by its "chatFragment" tag.
 */
package com.dallario.ifeeltherapist.content

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.webkit.MimeTypeMap
import app.util.ServerConfig
import backend.BackendStub
import com.dallario.ifeeltherapist.broadcast.startLoggedInBackend
import com.dallario.ifeeltherapist.broadcast.waitFor
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.ContentSharingActivity
import com.dallario.ifeeltherapist.activities.ChatActivity
import com.dallario.ifeeltherapist.domain.UserBO
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.fragments.ChatFragment
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import com.google.gson.Gson
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Shared by the search/favourites and tools tests: a signed-in therapist against the backend stand-in. */
object ContentTestSupport {
    fun signIn(): BackendStub {
        val stub = startLoggedInBackend()
        val app = App.instance
        app.saveUser(UserBO(7, "ana.therapist@example.com", "Ana", "Ana", "Lopez", "en", true, "cable-7"))
        // Robolectric's MimeTypeMap starts with no mappings, so this line lets files ending in
        // .pdf resolve to application/pdf when the app opens them.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        // Marks both permissions as granted on the shadow application, so the app's permission
        // checks succeed without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return stub
    }

    /** Marta's conversation (501) open in the chat, its newest page (25 messages) shown. */
    fun openChat(): ActivityController<ChatActivity> {
        // Only the id (101) and nickname feed the intent below; the patient travels as JSON in the
        // "actualPatient" extra.
        val patient = PatientBO(101, "Marta", false, "monthly", "", "", "", false, false, listOf(), "", 0, false, "", "", false, null, null, null)
        val intent = Intent(App.instance, ChatActivity::class.java).putExtra("chat", "101").putExtra("nickname", "Marta")
            .putExtra("channelId", "501").putExtra("channelName", "conversation_501").putExtra("actualPatient", Gson().toJson(patient))
        val controller = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        // The newest page holds 25 messages, so a full adapter means the first load from the stub
        // has finished.
        waitFor { chatFragment(controller.get()).messageAdapter?.currentList?.size == 25 }
        return controller
    }

    /** Starts the tool screen [intent] asks for and returns its detail once the tool has loaded. */
    fun toolDetail(intent: Intent): View {
        // single() throws if the activity holds no fragment or more than one.
        val detail = Robolectric.buildActivity(ContentSharingActivity::class.java, intent).setup().get().supportFragmentManager.fragments.single()
        // An empty title means the tool has not arrived yet, so callers only see a loaded detail.
        waitFor { detail.requireView().findViewById<TextView>(R.id.title).text.isNotEmpty() }
        return detail.requireView()
    }

    /**
     * The cast throws if no fragment carries that tag.
     */
    fun chatFragment(activity: ChatActivity) = activity.supportFragmentManager.findFragmentByTag("chatFragment") as ChatFragment

}
