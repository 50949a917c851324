/*
 * Runs BroadcastingActivity's flow against a BackendStub with the seeded therapist already logged
 * in: write a message, pick recipients, then preview and send. The current step is whichever
 * fragment sits in R.id.container, read through top(), and each step waits with waitUntil for the
 * stub's replies. Recipient rows exist only after an explicit measure and layout, which rowClick
 * forces before it clicks a view holder by adapter position. The send test reads the stub's stored
 * messages to confirm where the broadcast went.
 */
package com.dallario.ifeeltherapist.broadcast

import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.listeners.BroadcastingMessageFragment
import backend.BackendStub
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BroadcastingActivity
import com.dallario.ifeeltherapist.fragments.BroadcastingPreviewFragment
import com.dallario.ifeeltherapist.fragments.BroadcastingSelectPatientsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BroadcastTest {
    /**
     * Started with credentials and a token already saved; it is shut down after each test.
     */
    private lateinit var stub: BackendStub
    private lateinit var activity: BroadcastingActivity

    @Before
    fun setUp() {
        stub = startLoggedInBackend()
        activity = Robolectric.buildActivity(BroadcastingActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = stub.shutdown()

    private fun top() = activity.supportFragmentManager.findFragmentById(R.id.container)

    /** Types the message and taps next: the recipient picker opens with the active patients. */
    private fun compose(text: String): BroadcastingSelectPatientsFragment {
        val compose = top() as BroadcastingMessageFragment
        compose.messageInput.setText(text)
        // The next button is checked after typing, before the click that moves to the recipient
        // step.
        assertTrue(compose.nextButton.isEnabled)
        compose.nextButton.performClick()
        // Three items means the header plus the two active seeded patients have loaded.
        waitUntil { (top() as? BroadcastingSelectPatientsFragment)?.patientsAdapter?.itemCount == 3 }
        return top() as BroadcastingSelectPatientsFragment
    }

    private fun rowClick(list: RecyclerView, position: Int) {
        // measure(0, 0) passes unspecified specs; the layout that follows binds view holders, and
        // without it findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun composeOpensRecipientPickerWithTheMessage() {
        val picker = compose("Hello everyone")
        assertEquals("Hello everyone", picker.requireArguments().getString("message"))
        // header + the two active seeded patients
        assertEquals(3, picker.patientsAdapter!!.itemCount)
    }

    @Test
    fun backOnTheMessageScreenLeavesTheBroadcast() {
        activity.onBackPressedDispatcher.onBackPressed()
        // Back on the first step finishes the whole activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pickRemoveAndSearchRecipients() {
        val picker = compose("Hi")
        val list = picker.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Position 0 is the header, so patient rows start at position 1.
        rowClick(list, 1)
        rowClick(list, 2)
        assertEquals(listOf(101, 102), picker.viewModel.selectedRecipients.map { it.second.id }.sorted())
        val chips = picker.requireView().findViewById<RecyclerView>(R.id.selected_list)
        chips.measure(0, 0); chips.layout(0, 0, 1080, 200)
        assertEquals(2, chips.adapter!!.itemCount)
        // The second selection is recorded so the test can check that it is the one kept when the
        // first chip is deleted.
        val kept = picker.viewModel.selectedRecipients[1].second.id
        chips.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.delete).performClick()
        assertEquals(listOf(kept), picker.viewModel.selectedRecipients.map { it.second.id })

        // the "all" tab lists inactive Lucia too; a name search narrows it to her
        picker.requireView().findViewById<android.view.View>(R.id.all_layout).performClick()
        // The all tab also lists inactive patients: three in all, against two in the active tab.
        waitUntil { picker.viewModel.allPatientsList.value?.size == 3 }
        picker.requireView().findViewById<EditText>(R.id.search).setText("luc")
        picker.requireView().findViewById<ImageView>(R.id.search_button).performClick()
        waitUntil { picker.viewModel.allPatientsList.value?.size == 1 }
        assertEquals("Lucia", picker.patientsAdapter!!.patients.single().name)
        assertFalse(picker.patientsAdapter!!.patients.single().active)
    }

    @Test
    fun sendBroadcastPutsMessageInEachConversation() {
        val picker = compose("See you next week")
        val list = picker.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        rowClick(list, 2)
        val chosen = picker.viewModel.selectedRecipients.single().second.id
        // Exactly one recipient is chosen, so the send should reach a single conversation.
        picker.requireView().findViewById<ImageView>(R.id.next).performClick()
        waitUntil { top() is BroadcastingPreviewFragment }
        val preview = top() as BroadcastingPreviewFragment
        assertEquals("See you next week", preview.messageInput.text.toString())
        preview.shareButton.performClick()
        waitUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        // Looks up the chosen patient's conversation_id in the stub's seeded patients.
        val conversation = stub.list("patients").map { it.asJsonObject }.single { it.get("id").asInt == chosen }
            .get("conversation_id").asInt
        val sent = stub.list("messages").map { it.asJsonObject }.filter { it.get("body").asString == "See you next week" }
        // Exactly one stored message has this body, and it belongs to the chosen patient's
        // conversation.
        assertEquals(listOf(conversation), sent.map { it.get("conversation_id").asInt })
    }
}
