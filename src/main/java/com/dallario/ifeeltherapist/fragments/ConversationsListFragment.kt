/*
 * Shows a therapist's patient conversations in two lists, active and inactive, filled from
 * LiveData in ConversationsListViewModel. onCreateView binds the views and wires the click and
 * refresh listeners. It also starts the renewal load and observes the view model. Each list
 * emission either builds that list's ConversationAdapter or swaps its rows, and it toggles a
 * shared empty state. While the fragment is resumed, three local broadcast receivers change
 * PatientBO entries in the active list and hand that list back to viewModel.refreshLiveData. The
 * options menu builds a plan filter submenu from listFilters and opens the broadcasting screen.
 */
package com.dallario.ifeeltherapist.fragments

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.chat.ConversationAdapter
import app.ui.AchievementDialog
import app.ui.listeners.ConversationSelectListener
import app.ui.listeners.ConversationsFilterClickListener
import app.ui.listeners.ConversationsRefreshListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.activities.BroadcastingActivity
import com.dallario.ifeeltherapist.activities.ChatActivity
import com.dallario.ifeeltherapist.activities.MainActivity
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.viewmodels.ConversationsListViewModel
import org.json.JSONObject

class ConversationsListFragment : Fragment() {
    /**
     * viewModels() scopes the view model to this fragment, so its lists outlive a destroyed view
     * but not the fragment itself.
     */
    val viewModel: ConversationsListViewModel by viewModels()

    companion object {
        const val DEFAULT_INDEX = 0
    }

    lateinit var patientsListActive: RecyclerView
    lateinit var patientsListInactive: RecyclerView
    lateinit var swipeLayoutActive: SwipeRefreshLayout
    lateinit var swipeLayoutInactive: SwipeRefreshLayout
    lateinit var noPatientFilter: TextView
    lateinit var imageNoPatients: ImageView
    lateinit var filterName: TextView
    lateinit var active: Button
    lateinit var inactive: Button
    lateinit var fabTop: FloatingActionButton

    lateinit var layoutManagerActive: LinearLayoutManager
    lateinit var layoutManagerInactive: LinearLayoutManager

    /**
     * Null until the first non-empty emission for a view. The observers use the null check to
     * decide whether setupList must run.
     */
    var adapterActive: ConversationAdapter? = null
    var adapterInactive: ConversationAdapter? = null
    var selectedFilter: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_conversations_list, container, false)
        patientsListActive = view.findViewById(R.id.patients_list_active)
        swipeLayoutActive = view.findViewById(R.id.swipe_layout_active)
        patientsListInactive = view.findViewById(R.id.patients_list_inactive)
        swipeLayoutInactive = view.findViewById(R.id.swipe_layout_inactive)
        noPatientFilter = view.findViewById(R.id.no_patients_filter)
        imageNoPatients = view.findViewById(R.id.no_patients_image)
        filterName = view.findViewById(R.id.filter_name)
        active = view.findViewById(R.id.active)
        inactive = view.findViewById(R.id.inactive)
        fabTop = view.findViewById(R.id.fab_top)

        // Without this call, onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected
        // are not invoked for this fragment.
        setHasOptionsMenu(true)
        // The fragment can outlive its view. Old adapters are attached to the old RecyclerViews,
        // and keeping them would make the observers skip setupList for the new ones.
        adapterActive = null
        adapterInactive = null

        // The result arrives in the patientsCloseToRenewalList observer below, which may show the
        // renewal dialog.
        viewModel.loadPatientsCloseToRenewalList()
        layoutManagerActive = LinearLayoutManager(activity)
        layoutManagerInactive = LinearLayoutManager(activity)
        patientsListActive.layoutManager = layoutManagerActive
        patientsListInactive.layoutManager = layoutManagerInactive

        active.setOnClickListener(ConversationsFilterClickListener(this, 0))
        inactive.setOnClickListener(ConversationsFilterClickListener(this, 1))

        // The same 0 and 1 indexes used for the filter buttons are passed here. setupList passes 2
        // for the top button.
        swipeLayoutActive.setOnRefreshListener(ConversationsRefreshListener(this, 0))
        swipeLayoutInactive.setOnRefreshListener(ConversationsRefreshListener(this, 1))

        viewModel.activeList.observe(
            viewLifecycleOwner,
            Observer { list ->
                if (list != null && list.size > 0) {
                    // The adapter is built only on the first non-empty emission for each view.
                    // Later emissions only swap its patients, so the deep-link check in setupList
                    // also runs only once per list for each view.
                    if (adapterActive == null) {
                        setupList(list, true)
                    }

                    adapterActive?.let {
                        it.patients = list
                        adapterActive!!.notifyDataSetChanged()
                        layoutManagerActive.scrollToPosition(0)
                    }

                    // Both list observers share noPatientFilter and imageNoPatients, so the list
                    // that emitted last decides whether the empty state shows.
                    noPatientFilter.visibility = View.GONE
                    imageNoPatients.visibility = View.GONE
                    swipeLayoutActive.visibility = View.VISIBLE
                } else {
                    noPatientFilter.visibility = View.VISIBLE
                    imageNoPatients.visibility = View.VISIBLE
                    swipeLayoutActive.visibility = View.GONE
                }
            }
        )

        viewModel.inactiveList.observe(
            viewLifecycleOwner,
            Observer { list ->
                if (list != null && list.size > 0) {
                    if (adapterInactive == null) {
                        setupList(list, false)
                    }

                    adapterInactive?.let {
                        it.patients = list
                        adapterInactive!!.notifyDataSetChanged()
                        layoutManagerInactive.scrollToPosition(0)
                    }

                    noPatientFilter.visibility = View.GONE
                    imageNoPatients.visibility = View.GONE
                    swipeLayoutInactive.visibility = View.VISIBLE
                } else {
                    noPatientFilter.visibility = View.VISIBLE
                    imageNoPatients.visibility = View.VISIBLE
                    swipeLayoutInactive.visibility = View.GONE
                }
            }
        )

        viewModel.error.observe(
            viewLifecycleOwner,
            Observer { errorMessage ->
                (activity as BaseActivity).showSyncStatus(errorMessage)
            }
        )

        viewModel.loading.observe(
            viewLifecycleOwner,
            Observer { isLoading ->
            if(isLoading) {
                (activity as BaseActivity).showProgress()
                // Invalidating the menu makes onPrepareOptionsMenu run again. That step disables
                // the filter item while loading is true and enables it afterwards.
                requireActivity().invalidateOptionsMenu()
            } else {
                (activity as BaseActivity).hideProgress()
                requireActivity().invalidateOptionsMenu()
            }
        })

        viewModel.patientsCloseToRenewalList.observe(
            viewLifecycleOwner,
            Observer { list ->
                list?.let {
                    listRenewals ->
                    if (listRenewals.size > 0 && activity != null && isAdded) {
                        // The renewal patients go to the dialog as one Gson JSON string. The
                        // dismiss listener is what later clears them from the view model.
                        val dialog: Dialog = AchievementDialog(
                            requireActivity(),
                            (activity as BaseActivity),
                            R.layout.dialog_until_today,
                            Gson().toJson(listRenewals),
                            getString(R.string.popup_until_today),
                            "until_today",
                            null,
                            null,
                            null,
                            UntilTodayDismissListener()
                        )

                        if (activity != null && isAdded && !dialog.isShowing) {
                            dialog.show()
                        }
                    }
                }
            }
        )

        viewModel.filter.observe(
            viewLifecycleOwner,
            Observer { filter ->
                if(viewModel.currentListType == "active") {
                    refreshList(null, true, filter)
                } else {
                    refreshList(null, false, filter)
                }
            }
        )
        return view
    }

    /**
     * Accepting the renewal dialog empties the list it showed, so a view created again later does
     * not show the same patients a second time.
     */
    inner class UntilTodayDismissListener : View.OnClickListener {
        override fun onClick(v: View?) {
            viewModel.patientsCloseToRenewalList.value = emptyList()
        }
    }

    interface PatientRowListener : View.OnClickListener {
        fun onRowClick()
    }

    /**
     * Handles "messageSavedGlobal". The "data" extra must be a JSON string holding body,
     * conversation_id and received_on. Otherwise the cast, the JSONObject constructor or getString
     * throws. Only the active list is searched, matching channelId against conversation_id. A
     * match gets the new last message, and its unread count goes up by one, for example from 2 to
     * 3. The list is re-emitted even when nothing matched.
     */
    private val messageSavedReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if(intent != null) {
                if(intent.hasExtra("data")) {
                    val extras = intent.extras
                    extras?.let {
                        it -> if(it.get("data") != null) {
                        val json = JSONObject(it.get("data") as String)
                        if(json.has("body")) {
                            val body = json.getString("body")
                            val channelId = json.getString("conversation_id")
                            val receivedOn = json.getString("received_on")
                            val patientBO = viewModel.activeList.value?.find { it.conversationWithTherapist?.channelId == channelId }
                            patientBO?.let {
                                it.conversationWithTherapist?.lastMessageBody = body
                                it.conversationWithTherapist?.lastMessageDate = receivedOn
                                it.unreadMessages = it.unreadMessages + 1
                            }
                            viewModel.refreshLiveData(viewModel.activeList)
                        }
                    }
                    }
                }
            }
        }
    }

    /**
     * Handles "userStatusGlobal". Its JSON must hold an int user_id and a JSON boolean status; a
     * string such as "true" fails the Boolean cast. The patient in the active list whose id equals
     * user_id gets that online flag, and the list is re-emitted.
     */
    private val userStatusReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if(intent != null) {
                if(intent.hasExtra("data")) {
                    val extras = intent.extras
                    extras?.let {
                            it -> if(it.get("data") != null) {
                        val json = JSONObject(it.get("data") as String)
                        val userId = json.getInt("user_id")
                        val status = json.get("status") as Boolean
                        val patientBO = viewModel.activeList.value?.find { it.id == userId }
                        if(patientBO != null) {
                            patientBO.online = status
                        }

                        viewModel.refreshLiveData(viewModel.activeList)
                    }
                    }
                }
            }
        }
    }

    /**
     * Handles "typingGlobal" in the same way: the Boolean state becomes the typing flag of the
     * active-list patient whose id matches user_id.
     */
    private val typingReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if(intent != null) {
                if(intent.hasExtra("data")) {
                    val extras = intent.extras
                    extras?.let {
                            it -> if(it.get("data") != null) {
                        val json = JSONObject(it.get("data") as String)
                        val userId = json.getInt("user_id")
                        val state = json.get("state") as Boolean
                        val patientBO = viewModel.activeList.value?.find { it.id == userId }
                        if(patientBO != null) {
                            patientBO.typing = state
                        }

                        viewModel.refreshLiveData(viewModel.activeList)
                    }
                    }
                }
            }
        }
    }

    /**
     * Builds the adapter for one list and attaches it to its RecyclerView. The adapter takes
     * viewModel's current list value rather than the list parameter; the parameter is used only
     * for the conversation lookup. The caller then assigns list to patients anyway.
     */
    fun setupList(list: List<PatientBO>, isActiveList: Boolean) {
        if(activity != null && isAdded) {
            val rowListener = ConversationSelectListener(this)

            // Opens the conversation passed in the arguments once its patient is in the list
            if (arguments != null && requireArguments().containsKey("conversation")) {
                // getInt returns 0 when a key is absent. For example, patientId 42 opens the chat
                // only if a patient with id 42 is in this first emission. A missing channelName or
                // patientNickname throws at the !! below.
                val patient: PatientBO? = list.find { it.id == requireArguments().getInt("patientId") }
                if (patient != null) {
                    this.openChat(
                        "${requireArguments().getInt("channelId")}",
                        requireArguments().getString("channelName")!!,
                        "${requireArguments().getInt("patientId")}",
                        requireArguments().getString("patientNickname")!!,
                        Gson().toJson(patient)
                    )
                }
            }

            if(isActiveList) {
                adapterActive = ConversationAdapter(
                    viewModel.activeList.value!!,
                    requireActivity().layoutInflater,
                    rowListener,
                    activity as BaseActivity
                )

                patientsListActive.adapter = adapterActive
                // The paging and button-visibility listener is added only when a new adapter is
                // built, so each RecyclerView gets one such listener per view.
                patientsListActive.addOnScrollListener(
                    ConversationsPagingListener(
                        this,
                        layoutManagerActive,
                        ConversationsFabVisibilityListener(this)
                    )
                )
            } else {
                adapterInactive = ConversationAdapter(
                    viewModel.inactiveList.value!!,
                    requireActivity().layoutInflater,
                    rowListener,
                    activity as BaseActivity
                )

                patientsListInactive.adapter = adapterInactive
                patientsListInactive.addOnScrollListener(
                    ConversationsPagingListener(
                        this,
                        layoutManagerInactive,
                        ConversationsFabVisibilityListener(this)
                    )
                )
            }

            // Set on every setupList call, so it is set again when the second list is built, with
            // the same index 2.
            fabTop.setOnClickListener(ConversationsFilterClickListener(this, 2))
        }
    }

    /**
     * Stops repeated taps from starting BroadcastingActivity more than once. onResume clears it
     * when the user comes back.
     */
    var diffusionOpened: Boolean = false

    /**
     * The string concatenation turns every id into a string extra. userId is sent under both
     * "chat" and "userId", and actualPatient carries the Gson JSON of the PatientBO.
     */
    fun openChat(channelId: String, channelName: String, userId: String, nickname: String, actualPatient: String) {
        val intent = Intent(requireActivity(), ChatActivity::class.java)
        intent.putExtra("actualPatient", actualPatient)
        intent.putExtra("chat", "" + userId)
        intent.putExtra("nickname", "" + nickname)
        intent.putExtra("channelId", channelId)
        intent.putExtra("channelName", channelName)
        intent.putExtra("userId", "" + userId)
        startActivity(intent)
    }

    /**
     * The filter observer passes a null layout. The inactive list is always requested from page 1.
     * The refresh spinner stops as soon as the load is requested; the loading observer shows
     * progress after that.
     */
    fun refreshList(layout: SwipeRefreshLayout?, isActive: Boolean, filter: String?) {
        if (isActive) {
            viewModel.loadActivePatientsList(filter)
        } else {
            viewModel.loadInactivePatientsList(1, filter)
        }

        layout?.isRefreshing = false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // findItem returns null if the host's menu lacks an id, and then the isVisible assignment
        // throws.
        val itemRecord = menu.findItem(R.id.record)
        val itemFavourite = menu.findItem(R.id.favorite_messages)
        val itemBroadcast = menu.findItem(R.id.diffusion)
        val itemFilter = menu.findItem(R.id.filter)

        itemFavourite.isVisible = false
        itemRecord.isVisible = false
        itemBroadcast.isVisible = true
        itemFilter.isVisible = true
    }

    /**
     * The result of super is ignored; returning true marks every item as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)

        if(item.itemId != R.id.filter) {
            // A plan is matched by its display name: the entry whose second value equals the
            // clicked title wins, and its first value becomes the filter. If names repeat, the
            // first match is taken.
            val existPlan = viewModel.listFilters.value?.toList()?.find { it.second == item.title.toString() }
            if(existPlan != null) {
                viewModel.setFilter(existPlan.first)
                filterName.text = existPlan.second
            } else {
                // -1 is the id given to the "all plans" entry that the filter branch adds.
                if(item.itemId == -1) {
                    viewModel.setFilter(null)
                    filterName.text = getString(R.string.all_plans)
                }
            }
        } else {
            // The submenu is rebuilt on each tap of the filter item, so changes in listFilters
            // appear. Dividers are drawn between groups, and each entry gets its own group.
            if(item.subMenu != null) {
                item.subMenu!!.clear()
                MenuCompat.setGroupDividerEnabled(item.subMenu!!, true)
            }

            if(viewModel.listFilters.value != null && item.subMenu != null) {
                // The "all plans" entry uses group 0 and id -1. Plans follow with group and id
                // equal to index + 1; three plans give ids -1, 1, 2 and 3.
                item.subMenu!!.add(0, -1, 0, getString(R.string.all_plans))
                // Position 0 is this entry because the submenu was cleared just before.
                val menuItem: MenuItem = item.subMenu!!.getItem(0)
                val menuTitle = menuItem.title
                val coloredText: Spannable = SpannableString(menuTitle)
                coloredText.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.text_color_dark)),
                    0,
                    coloredText.length,
                    0
                )
                menuItem.title = coloredText

                for((index, plan) in viewModel.listFilters.value!!.toList().withIndex()) {
                    val name = plan.second
                    item.subMenu!!.add(index + 1, index + 1, 0, name)
                    // Items are added in order with the same order value, so position index + 1 is
                    // the plan just added.
                    val menuItem: MenuItem = item.subMenu!!.getItem(index + 1)
                    val menuTitle = menuItem.title
                    val coloredText: Spannable = SpannableString(menuTitle)
                    coloredText.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.text_color_dark)),
                        0,
                        coloredText.length,
                        0
                    )
                    menuItem.title = coloredText
                }

                requireActivity().invalidateOptionsMenu()
            }
        }

        // This check runs after the filter branches. A diffusion tap first goes through the title
        // match, which looks for a plan named like the item.
        if (item.itemId == R.id.diffusion && !diffusionOpened) {
            diffusionOpened = true
            startActivity(Intent(requireActivity(), BroadcastingActivity::class.java))
        }

        return true
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registrations in onResume. Broadcasts sent while the fragment is paused
        // are not received.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(messageSavedReceiver)
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(userStatusReceiver)
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(typingReceiver)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val itemFilter = menu.findItem(R.id.filter)
        // loading has no value before its first emission, and then the filter stays enabled.
        if(viewModel.loading.value != null) {
            itemFilter.isEnabled = !viewModel.loading.value!!
        } else {
            itemFilter.isEnabled = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag lets the broadcasting screen open again after returning from it.
        diffusionOpened = false
        (activity as MainActivity).setTitle(R.string.conversation_list)
        // Matches the setFilter(null) call below, so any plan chosen before the pause is dropped
        // on each resume.
        filterName.text = getString(R.string.all_plans)
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(messageSavedReceiver, IntentFilter("messageSavedGlobal"))
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(userStatusReceiver, IntentFilter("userStatusGlobal"))
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(typingReceiver, IntentFilter("typingGlobal"))
        // Resets the filter each time the fragment resumes. The filter observer reloads the list
        // that matches currentListType.
        viewModel.setFilter(null)
    }

    override fun onStart() {
        super.onStart()
        (activity as MainActivity).setTitle(R.string.conversation_list)
    }
}
