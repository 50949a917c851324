/*
 * Drives MainActivity's home screen under Robolectric against a local BackendStub. Each test signs
 * in through IdentityActivity's login form and keeps the Intent that login starts. It then
 * relaunches MainActivity from a copy of that Intent, sometimes with added extras. Assertions read
 * the ConversationsListFragment's RecyclerViews after a forced measure and layout pass, and read
 * the stub's recorded requests to check which queries were sent. Asynchronous work is awaited by
 * waitFor, which advances the main looper between polls. Cable events are pushed through
 * HomeRoutes only once the TherapistChannel subscription is confirmed.
 */
package com.dallario.ifeeltherapist.activities

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.AchievementDialog
import app.util.ServerConfig
import backend.BackendStub
import backend.HomeRoutes
import backend.obj
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.ConversationsListFragment
import com.dallario.ifeeltherapist.fragments.LoginFragment
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate

/** Home jobs: drawer, patient lists, renewal warning, open a chat, cable updates, new match, dev mode. */
@RunWith(RobolectricTestRunner::class)
class MainActivityHomeTest {
    /**
     * A new stub is made in each signIn, so patients or conversations seeded by one test do not
     * carry over into the next.
     */
    private lateinit var stub: BackendStub
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * The Intent that login started for MainActivity; start copies it before adding extras, so
     * every launch begins from the same extras.
     */
    private lateinit var mainIntent: Intent
    /**
     * Read through the controller on each access, so it always refers to the activity from the
     * latest start; using it before start throws because controller is lateinit.
     */
    private val activity get() = controller.get()

    @Before
    fun signIn() {
        stub = BackendStub()
        // Points the app's services URL at the address the stub returns; this runs before any
        // activity is built, so the login request goes to the stub.
        ServerConfig.SERVICES_URL = stub.start()
        // Firebase's init provider would do this at process start. Then log in through
        // IdentityActivity's login form, which opens MainActivity.
        if (FirebaseApp.getApps(App.instance).isEmpty()) FirebaseApp.initializeApp(App.instance, FirebaseOptions.Builder()
            .setApplicationId("1:800000000000:android:0000000000000080").setProjectId("ifeel-therapist-local")
            .setApiKey("AIza" + "0".repeat(35)).build())
        // Writes firstTimeLanguage before IdentityActivity is built, so the value is already
        // stored when that activity starts.
        ObfuscatedPreferences(App.instance, "ifeeltherapist_preferences", "PREFERENCES_KEY_PLACEHOLDER").write("firstTimeLanguage", "true")
        val identity = Robolectric.buildActivity(IdentityActivity::class.java).setup().get()
        // The login fragment is polled until the last one is resumed; lastOrNull keeps the
        // condition false, rather than throwing, while none exists yet.
        waitFor { identity.supportFragmentManager.fragments.filterIsInstance<LoginFragment>().lastOrNull()?.isResumed == true }
        val login = identity.supportFragmentManager.fragments.filterIsInstance<LoginFragment>().last()
        login.email.setText("ana.therapist@example.com")
        login.password.setText("correct-horse-42")
        // Tapping login sends these credentials to the stub; Robolectric records the activity that
        // a successful login starts instead of launching it.
        login.requireView().findViewById<Button>(R.id.login).performClick()
        // Peeks rather than takes, so the Intent is still queued for the line below.
        waitFor { shadowOf(App.instance).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
        mainIntent = shadowOf(App.instance).nextStartedActivity
        // Drains any further started Intents, so the ones that tests read later come only from
        // MainActivity.
        while (shadowOf(App.instance).nextStartedActivity != null) Unit
    }

    @After
    fun tearDown() {
        // consumer is null when no cable connection was made, and then nothing is disconnected;
        // closing the stub's cable sockets comes before shutdown.
        App.helper.consumer?.disconnect()
        HomeRoutes.cable(stub).closeAll()
        // runCatching stops a failing shutdown from hiding the test's own result.
        runCatching { stub.shutdown() }
    }

    private fun start(extras: Intent? = null) {
        controller = Robolectric.buildActivity(MainActivity::class.java, Intent(mainIntent).apply { extras?.let { putExtras(it) } }).setup()
        // Every test starts only after at least one active row is laid out, so the patient data
        // has loaded.
        waitFor { rows().isNotEmpty() }
    }

    /**
     * Takes the last fragment because selecting the conversation list again adds a second
     * ConversationsListFragment.
     */
    private fun fragment() = activity.supportFragmentManager.fragments.filterIsInstance<ConversationsListFragment>().last()
    private fun list(active: Boolean = true): RecyclerView = fragment().let { if (active) it.patientsListActive else it.patientsListInactive }

    private fun rows(active: Boolean = true, height: Int = 4000): List<String> {
        // Returns an empty list while the fragment or view is not ready, instead of throwing, so
        // waitFor can poll it.
        val view = runCatching { list(active) }.getOrNull() ?: return emptyList()
        // A RecyclerView binds rows only after layout. At the default 4000 px every seeded row
        // fits, while 600 px binds only a few rows, so the paging tests get a list that can
        // scroll.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, height)
        return (0 until view.childCount).map { view.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }
    }

    /**
     * Searches only rows that are currently laid out in the active list; it throws
     * NoSuchElementException when no row shows the name.
     */
    private fun row(name: String): View = list().let { v -> (0 until v.childCount).map { v.getChildAt(it) }.first { it.findViewById<TextView>(R.id.name).text == name } }

    private fun waitFor(timeoutMs: Long = 8000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Each round moves the main looper clock on by 20 ms, running any tasks that are due,
            // then checks the condition; an exception counts as false.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (runCatching(condition).getOrDefault(false)) return
            // The wall-clock sleep gives background threads time to finish their HTTP calls; with
            // the 8000 ms default there are at most 400 rounds before the AssertionError.
            Thread.sleep(20)
        }
        throw AssertionError("condition not met in time")
    }

    @Test
    fun drawerMovesBetweenSections() {
        start()
        val nav = activity.navigationView.menu
        // Waits until the scheduled videocalls item is visible before driving the menu.
        waitFor { nav.findItem(R.id.scheduled_videocalls).isVisible }
        activity.onNavigationItemSelected(nav.findItem(R.id.calendar))
        assertEquals(CalendarActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.onNavigationItemSelected(nav.findItem(R.id.settings))
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.onNavigationItemSelected(nav.findItem(R.id.scheduled_videocalls))
        assertEquals(ScheduledVideocallsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The pin lock is an options item rather than a drawer item, so a RoboMenuItem with its id
        // goes through onOptionsItemSelected.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.pinlock))
        val lock = shadowOf(activity).nextStartedActivity
        assertEquals(PinLockActivity::class.java.name, lock.component!!.className)
        assertEquals("check", lock.getStringExtra("action"))
        activity.onNavigationItemSelected(nav.findItem(R.id.conversation_list))
        // Going back to the conversation list adds a second ConversationsListFragment instead of
        // reusing the first.
        waitFor { activity.supportFragmentManager.fragments.filterIsInstance<ConversationsListFragment>().size == 2 }
    }

    @Test
    fun listsActivePatientsSortedWithPlanFilter() {
        start()
        assertEquals(listOf("Jon", "Marta"), rows())
        assertEquals("2", row("Marta").findViewById<TextView>(R.id.unread_messages).text.toString())
        // A row with no unread messages hides the counter rather than showing 0.
        assertEquals(View.GONE, row("Jon").findViewById<TextView>(R.id.unread_messages).visibility)
        assertEquals(mapOf("monthly" to "Monthly plan", "quarterly" to "Quarterly plan"), fragment().viewModel.listFilters.value)
        // The menu item carries the filter label from listFilters as its title. Choosing it makes
        // the fragment request active_patients with plan_type=quarterly, which leaves only Jon.
        fragment().onOptionsItemSelected(RoboMenuItem(1).apply { title = "Quarterly plan" })
        waitFor { rows() == listOf("Jon") }
        assertEquals("Quarterly plan", fragment().filterName.text.toString())
        assertTrue(stub.requests.any { it.contains("active_patients?plan_type=quarterly") })
    }

    @Test
    fun pagesInactivePatients() {
        repeat(25) { i ->
            stub.list("patients").add(obj("id" to 200 + i, "nickname" to "Former $i", "active" to false, "plan_type" to "monthly", "conversation_id" to 600 + i))
        }
        start()
        fragment().inactive.performClick()
        // The first page holds 20 patients, even though 25 were added.
        waitFor { fragment().viewModel.inactiveList.value?.size == 20 }
        // With a height of 600 px only a few rows are bound, so the list has room to scroll and
        // fling has children to move.
        rows(active = false, height = 600)
        // A fling towards the end of the first page makes the paging listener ask for page 2.
        assertTrue(fragment().patientsListInactive.fling(0, 20000))
        // Page 2 brings the total to 26: the 25 added here plus one seeded inactive patient. The
        // layout is repeated each round so the paging listener sees the new scroll position.
        waitFor { rows(active = false, height = 600); fragment().viewModel.inactiveList.value?.size == 26 }
        assertTrue(stub.requests.any { it.contains("inactive_patients?page=2") })
    }

    @Test
    fun activeListScrollsBackToTop() {
        repeat(25) { i ->
            stub.list("patients").add(obj("id" to 300 + i, "nickname" to "Current $i", "active" to true, "plan_type" to "monthly", "conversation_id" to 700 + i))
        }
        start()
        val list = list()
        // 2 seeded plus 25 added active patients overflow 600 px, so the list can scroll.
        rows(height = 600)
        // A fling to the end of the Active list asks for no page of the Inactive list
        assertTrue(list.fling(0, 20000))
        // Keeps laying out while the fling runs, and stops once scrolling is idle and nothing
        // remains below.
        waitFor { rows(height = 600); list.scrollState == RecyclerView.SCROLL_STATE_IDLE && !list.canScrollVertically(1) }
        // Scrolling up 100 px from the bottom is what shows the back-to-top button.
        list.scrollBy(0, -100)
        assertEquals(View.VISIBLE, fragment().fabTop.visibility)
        fragment().fabTop.performClick()
        // A layout pass is needed before findFirstVisibleItemPosition reflects the jump to the
        // top.
        rows(height = 600)
        assertEquals(0, fragment().layoutManagerActive.findFirstVisibleItemPosition())
        assertTrue(stub.requests.none { it.contains("inactive_patients") })
    }

    @Test
    fun warnsAboutSubscriptionsEndingToday() {
        // Patient 101's conversation gets today's date as active_until; the !! fails the test at
        // once if the stub has no such patient.
        HomeRoutes.conversation(stub, HomeRoutes.patient(stub, 101)!!).addProperty("active_until", LocalDate.now().toString())
        start()
        waitFor { ShadowDialog.getLatestDialog() is AchievementDialog }
        val dialog = ShadowDialog.getLatestDialog() as AchievementDialog
        assertEquals("until_today", dialog.type)
        assertTrue(dialog.text!!.contains("Marta"))
    }

    @Test
    fun opensAPatientsChat() {
        start()
        row("Marta").performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // Ids arrive as strings: chat is the patient id, 101, and channelId is that patient's
        // conversation, 501.
        assertEquals("101", chat.getStringExtra("chat"))
        assertEquals("Marta", chat.getStringExtra("nickname"))
        assertEquals("501", chat.getStringExtra("channelId"))
        assertTrue(chat.getStringExtra("actualPatient")!!.contains("\"nickname\":\"Marta\""))
    }

    @Test
    fun opensTheChatNamedInListAndChatExtras() {
        val intent = Intent()
            .putExtra("listAndChat", "listAndChat").putExtra("channelId", 502).putExtra("channelName", "conversation_502")
            .putExtra("patientId", 102).putExtra("patientNickname", "Jon")
        // With the listAndChat extras, MainActivity opens ChatActivity on its own during start,
        // with no row tapped.
        start(intent)
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The Int patientId 102 comes back as the string extra chat, and channelName passes
        // through unchanged.
        assertEquals("102", chat.getStringExtra("chat"))
        assertEquals("conversation_502", chat.getStringExtra("channelName"))
    }

    @Test
    fun rowsUpdateLiveOverTheCable() {
        start()
        // Events are pushed only after the app has subscribed for therapist 7, so none are sent
        // before the app is listening.
        assertTrue(HomeRoutes.cable(stub).awaitSubscribed("TherapistChannel", mapOf("therapist_id" to 7)))
        HomeRoutes.patientWrites(stub, 101, "I have news")
        HomeRoutes.patientTyping(stub, 102, true)
        // Marta started with 2 unread messages; the one new message raises the count to 3.
        waitFor { fragment().viewModel.activeList.value!!.first { it.id == 101 }.unreadMessages == 3 }
        waitFor { row("Jon").findViewById<TextView>(R.id.typing).visibility == View.VISIBLE }
        assertEquals("I have news", fragment().viewModel.activeList.value!!.first { it.id == 101 }.conversationWithTherapist!!.lastMessageBody)
        assertEquals("3", row("Marta").findViewById<TextView>(R.id.unread_messages).text.toString())
    }

    @Test
    fun newMatchShowsDialogThatOpensTheChat() {
        start()
        assertTrue(HomeRoutes.cable(stub).awaitSubscribed("TherapistChannel", mapOf("therapist_id" to 7)))
        // The stub adds Nora and announces her over the cable; the app then shows a userMatched
        // dialog and adds her row.
        val patient = HomeRoutes.matchNewPatient(stub, "Nora")
        waitFor { (ShadowDialog.getLatestDialog() as? AchievementDialog)?.type == "userMatched" }
        waitFor { rows().contains("Nora") }
        val dialog = ShadowDialog.getLatestDialog() as AchievementDialog
        assertTrue(dialog.text!!.contains("Nora"))
        // Uses the dialog's ok button when its view has one; otherwise it calls the listener
        // directly with a null view.
        dialog.findViewById<View>(R.id.ok)?.performClick() ?: dialog.listener!!.onClick(null)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(patient.get("id").asInt, next.getIntExtra("patientId", 0))
        // Confirming restarts MainActivity with patientId and listAndChat, the same extras that
        // opensTheChatNamedInListAndChatExtras uses to go straight into a chat.
        assertNotNull(next.getStringExtra("listAndChat"))
    }

    @Test
    fun sevenHeaderTapsRevealDevMode() {
        start()
        val header = activity.navigationView.getHeaderView(0)
        val pass = header.findViewById<EditText>(R.id.pass_dev)
        // Seven taps on the header image show the hidden pass field.
        repeat(7) { header.findViewById<ImageView>(R.id.image_view).performClick() }
        assertEquals(View.VISIBLE, pass.visibility)
        // Typing the code is enough, with no submit; the toast appears and the field is hidden
        // again.
        pass.setText("0666")
        assertEquals("Dev Mode ON!", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, pass.visibility)
    }
}
