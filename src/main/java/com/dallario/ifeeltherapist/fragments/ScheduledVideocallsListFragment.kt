/*
 * Shows scheduled video sessions in two swipe-refreshable lists, one for active sessions and one
 * for inactive ones, filled from LiveData in ScheduledVideocallsListViewModel. onCreateView binds
 * the views. It hands tab clicks, swipe refreshes and LiveData changes to listener and observer
 * objects, each built with this fragment and an index. setupLists builds the adapter for one list,
 * and the inactive list requests further pages as it is scrolled down. On every resume the
 * fragment clicks the tab named by selectedStatus, falling back to the active tab.
 */
package com.dallario.ifeeltherapist.fragments

import app.chat.VideoSessionAdapter
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.activities.MainActivity
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import com.dallario.ifeeltherapist.viewmodels.ScheduledVideocallsListViewModel
import app.ui.listeners.ScheduledVideocallsObserver
import app.ui.listeners.ScheduledVideocallsRefreshListener
import app.ui.listeners.ScheduledVideocallsTabListener
import app.ui.EndlessScrollListener

class ScheduledVideocallsListFragment : Fragment() {
    private val viewModel: ScheduledVideocallsListViewModel by viewModels()
    lateinit var videosessionsListActive: RecyclerView
    lateinit var videosessionsListInactive: RecyclerView
    lateinit var swipeLayoutActive: SwipeRefreshLayout
    lateinit var swipeLayoutInactive: SwipeRefreshLayout
    lateinit var fabTop: FloatingActionButton
    /**
     * Set only by setupLists(true); reading it before that call throws, since it is lateinit.
     */
    lateinit var activeAdapter: VideoSessionAdapter

    /**
     * Nullable because it stays null until setupLists(false) has built the inactive list.
     */
    var inactiveAdapter: VideoSessionAdapter? = null
    lateinit var activeTab: Button
    lateinit var inactiveTab: Button

    val activeStatus = "active"
    val inactiveStatus = "inactive"

    /**
     * Starts empty; onResume treats the empty value the same as activeStatus.
     */
    var selectedStatus = ""

    companion object {
        const val DEFAULT_PAGE_INDEX = 0
    }


    /**
     * Builds the layout manager and adapter for the active list when isActive is true, otherwise
     * for the inactive list, then attaches the fab click listener. The matching LiveData in the
     * view model must already hold a list, because its value is read with !!.
     */
    fun setupLists(isActive: Boolean) {
        // Skips all setup once the fragment has no host activity, because the listeners and
        // adapters below need it.
        if (activity != null && isAdded) {
            // Active sessions open MainActivity with the tapped session's patient and conversation
            // ids. The current activity is then finished, so back does not return here.
            val sessionListener = VideoSessionAdapter.SessionSelectListener { position, list ->
                val intent = Intent(activity, MainActivity::class.java)
                intent.putExtra("chat", list[position].patientId)
                intent.putExtra("nickname", list[position].patientName)
                intent.putExtra("channelId", list[position].conversationId)
                // The conversation id is sent both as the channel id and as the channel name.
                intent.putExtra("channelName", list[position].conversationId)
                startActivity(intent)
                requireActivity().finish()
            }

            // Inactive sessions open the detail screen only when their validated flag is false;
            // taps on validated sessions do nothing.
            val sessionDetailListener =
                VideoSessionAdapter.SessionSelectListener { position, list ->
                    if (!list[position].validated) {
                        val detailFragment = ScheduledVideosessionDetailFragment()
                        val pBundle = Bundle()
                        // The whole session is serialized to JSON for the detail fragment's
                        // arguments, and the same JSON is stored under "actualPatient" just below.
                        pBundle.putString("actualVideocall", Gson().toJson(list[position]))
                        detailFragment.arguments = pBundle
                        val prefs = ObfuscatedPreferences(
                            App.context,
                            "ifeeltherapist_preferences",
                            "PREFERENCES_KEY_PLACEHOLDER"
                        )
                        prefs.write("actualPatient", Gson().toJson(list[position]))
                        val transaction =
                            requireActivity().supportFragmentManager.beginTransaction()
                        transaction.setCustomAnimations(
                            R.anim.enter_from_right,
                            R.anim.exit_to_left,
                            R.anim.enter_from_left,
                            R.anim.exit_to_right,
                        )
                        transaction.replace(R.id.container, detailFragment)
                        // Adding the transaction to the back stack lets back return to this list
                        // from the detail screen.
                        transaction.addToBackStack("")
                        // Commits even if the activity state has already been saved, accepting
                        // that this transaction may be lost when that state is restored.
                        transaction.commitAllowingStateLoss()
                    }
                }

            if (isActive) {
                val layoutManager = LinearLayoutManager(activity)
                videosessionsListActive.layoutManager = layoutManager
                // The active list gets sessionListener and false as its last argument; the
                // inactive list gets sessionDetailListener and true.
                activeAdapter = VideoSessionAdapter(
                    requireActivity().layoutInflater,
                    viewModel.activeList.value!!,
                    activity as BaseActivity,
                    sessionListener,
                    false
                )

                videosessionsListActive.adapter = activeAdapter
            } else {
                val layoutManager = LinearLayoutManager(activity)
                videosessionsListInactive.layoutManager = layoutManager
                inactiveAdapter = VideoSessionAdapter(
                    requireActivity().layoutInflater,
                    viewModel.inactiveList.value!!,
                    activity as BaseActivity,
                    sessionDetailListener,
                    true
                )
                videosessionsListInactive.adapter = inactiveAdapter

                videosessionsListInactive.addOnScrollListener(object :
                    EndlessScrollListener(layoutManager, 1, "down", object :
                        ChatFragment.ScrollCallback {
                        // A top visibility of 0 hides fabTop. Any non-negative scroll report in
                        // onScrollActive shows it again.
                        override fun onScrollIdle(topVisibility: Int) {
                            if (topVisibility == 0) {
                                fabTop.visibility = View.GONE
                            } else {
                                fabTop.visibility = View.VISIBLE
                            }
                        }

                        override fun onScrollActive(topVisibility: Int) {
                            if (topVisibility >= 0) {
                                fabTop.visibility = View.VISIBLE
                            }
                        }
                    }) {
                    override fun onLoadMore(page: Int, view: RecyclerView) {
                        // Pages hold 20 items; only request the next one once the earlier pages are loaded
                        if (viewModel.inactiveList.value!!.size >= ( page-1 )* 20) {
                            viewModel.loadInactiveVideocallsList(
                                "$page"
                            )
                        }
                    }
                })
            }

            // The fab uses the same tab listener class as the two tabs, with index 2.
            fabTop.setOnClickListener(ScheduledVideocallsTabListener(this, 2))
        }
    }


    /**
     * Reloads one list through the view model and clears the swipe spinner at once, without
     * waiting for the load to finish.
     */
    fun refreshVideocalls(swipeLayout: SwipeRefreshLayout?, isActive: Boolean) {
        if (isActive) {
            viewModel.loadActiveVideocallsList()
        } else {
            // A refresh of the inactive list always requests page "1".
            viewModel.loadInactiveVideocallsList("1")
        }
        // swipeLayout may be null, in which case only the reload happens.
        swipeLayout?.isRefreshing = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_scheduled_videosessions_list, container, false)
        videosessionsListActive = view.findViewById(R.id.videosessions_list_active)
        videosessionsListInactive = view.findViewById(R.id.videosessions_list_inactive)
        swipeLayoutActive = view.findViewById(R.id.swipe_layout_active)
        swipeLayoutInactive = view.findViewById(R.id.swipe_layout_inactive)
        fabTop = view.findViewById(R.id.fab_top)
        activeTab = view.findViewById(R.id.active)
        inactiveTab = view.findViewById(R.id.inactive)

        // The active layout gets index 0 and the inactive layout index 1, matching the tab
        // listeners just below.
        swipeLayoutActive.setOnRefreshListener(ScheduledVideocallsRefreshListener(this, 0))
        swipeLayoutInactive.setOnRefreshListener(ScheduledVideocallsRefreshListener(this, 1))

        activeTab.setOnClickListener(ScheduledVideocallsTabListener(this, 0))
        inactiveTab.setOnClickListener(ScheduledVideocallsTabListener(this, 1))

        // The observers are bound to viewLifecycleOwner, so they stop receiving updates when the
        // view is destroyed and are registered again for each new view.
        viewModel.apply {
            activeList.observe(viewLifecycleOwner, ScheduledVideocallsObserver(this@ScheduledVideocallsListFragment, 0)
            )
            inactiveList.observe(
                viewLifecycleOwner,
                ScheduledVideocallsObserver(this@ScheduledVideocallsListFragment, 1)
            )
            error.observe(
                viewLifecycleOwner,
                ScheduledVideocallsObserver(this@ScheduledVideocallsListFragment, 2)
            )
            loading.observe(
                viewLifecycleOwner,
                ScheduledVideocallsObserver(this@ScheduledVideocallsListFragment, 3)
            )
        }

        return view
    }

    /**
     * Re-selects a tab on every resume by simulating a click, so the tab listener set in
     * onCreateView runs again each time.
     */
    override fun onResume() {
        super.onResume()
        if (selectedStatus == "" || selectedStatus == activeStatus) {
            activeTab.callOnClick()
        } else {
            inactiveTab.callOnClick()
        }
    }

    /**
     * Sets the host activity's title each time the fragment starts.
     */
    override fun onStart() {
        super.onStart()
        requireActivity().title = getString(R.string.scheduled_videosessions)
    }
}
