/*
 * Lets the user pick patients from paged lists of active, inactive or all patients, and keeps a
 * strip of picked patients and a next button in step with those picks. The view model holds the
 * shared state: currentPage names the list in use (1 active, 2 inactive, 3 all),
 * selectedRecipients holds picks as index/patient pairs, isLoading marks the header's select-all
 * mode and isLastPage is set by onSearchTextChanged while search text is present. Each list's
 * LiveData observer either rebuilds the adapter through setUpPatientsList when the list in use
 * changes, or refreshes it in place through refreshPatientStates. Row taps reach the adapter
 * callback, which adds a pick or hands it to deselectPatient, then recomputes each row's checked
 * flag from the selection.
 */
package com.dallario.ifeeltherapist.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.BroadcastPatientsAdapter
import app.chat.SelectedPatientsAdapter
import model.SelectablePatient
import app.ui.EndlessScrollListener
import base.BaseFragment
import app.ui.listeners.BroadcastingSelectClickListener
import app.ui.listeners.BroadcastingSelectRemoveListener
import app.ui.listeners.SearchTextWatcher
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.activities.BroadcastingActivity
import com.dallario.ifeeltherapist.viewmodels.BroadcastingMessagesViewModel

class BroadcastingSelectPatientsFragment : BaseFragment() {
    /**
     * Scoped to this fragment through viewModels(), so the lists, page number and selection
     * outlive view re-creation but are not shared with the host activity.
     */
    val viewModel: BroadcastingMessagesViewModel by viewModels()
    lateinit var search: EditText
    /**
     * Read-only alias that returns the same EditText as search.
     */
    val searchInput: EditText get() = search
    private lateinit var next: ImageView
    /**
     * Stays null until the first non-empty list arrives, and refreshPatientStates does nothing
     * while it is null.
     */
    var patientsAdapter: BroadcastPatientsAdapter? = null
    private lateinit var selectedList: RecyclerView
    /**
     * Null whenever the selected strip is hidden, so the next pick knows it must create the strip
     * through showSelectedList rather than update it.
     */
    var selectedAdapter: SelectedPatientsAdapter? = null
    lateinit var selectedLayout: LinearLayout
    private lateinit var patientsList: RecyclerView
    lateinit var activeLayout: LinearLayout
    lateinit var inactiveLayout: LinearLayout
    lateinit var allLayout: LinearLayout
    private lateinit var searchButton: ImageView
    lateinit var deleteButton: ImageView
    private lateinit var layoutSearch: RelativeLayout
    private lateinit var layoutNoResults: RelativeLayout
    private lateinit var imageNoResults: ImageView
    private lateinit var textNoResults: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_broadcasting_select_patients, container, false)
    }

    /**
     * The lateinit view fields are assigned only here, so none of them may be read before this has
     * run on the inflated layout.
     */
    override fun initViews(view: View) {
        search = view.findViewById(R.id.search)
        layoutSearch = view.findViewById(R.id.layout_search)
        layoutNoResults = view.findViewById(R.id.no_results_layout)
        imageNoResults = view.findViewById(R.id.image_no_results)
        textNoResults = view.findViewById(R.id.text_no_results)
        searchButton = view.findViewById(R.id.search_button)
        deleteButton = view.findViewById(R.id.delete_button)
        next = view.findViewById(R.id.next)
        activeLayout = view.findViewById(R.id.active_layout)
        inactiveLayout = view.findViewById(R.id.inactive_layout)
        allLayout = view.findViewById(R.id.all_layout)
        selectedLayout = view.findViewById(R.id.layout_selected)
        patientsList = view.findViewById(R.id.recycler_view)
        selectedList = view.findViewById(R.id.selected_list)
    }

    override fun onResume() {
        // Re-applied on each resume so the up arrow shows again after another screen has changed
        // the shared action bar; the cast needs a BaseActivity host.
        super.onResume()
        (requireActivity() as BaseActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as BroadcastingActivity).setToolbarTitle(getString(R.string.share))

        // Each control shares one listener class and is told apart only by the integer passed with
        // it.
        activeLayout.setOnClickListener(BroadcastingSelectClickListener(this, 0))
        inactiveLayout.setOnClickListener(BroadcastingSelectClickListener(this, 1))
        allLayout.setOnClickListener(BroadcastingSelectClickListener(this, 2))
        searchButton.setOnClickListener(BroadcastingSelectClickListener(this, 3))
        deleteButton.setOnClickListener(BroadcastingSelectClickListener(this, 4))

        search.addTextChangedListener(
            SearchTextWatcher(this)
        )

        next.setOnClickListener(BroadcastingSelectClickListener(this, 5))
        // Next stays disabled until a patient is picked or select-all is turned on.
        setNextEnabled(false)

        // Simulates a tap on the first control so its listener runs once before the list observers
        // below are registered.
        activeLayout.performClick()

        viewModel.activeList.observe(viewLifecycleOwner, Observer { patients ->

            if (patients == null || patients.size == 0) {
                showNoResults()
            } else {
                hideNoResults()
            }

            if (patients != null && patients.size > 0) {
                // Same list as before with an adapter in place means a later page or a search
                // result, so rows are refreshed in place; otherwise this list becomes the one in
                // use and a fresh adapter is built.
                if (viewModel.currentPage == 1 && patientsAdapter != null) {
                    // In select-all mode the loaded patients are marked checked with visible
                    // checkboxes before the refresh.
                    if (viewModel.isLoading) {
                        for (patient in viewModel.loadedPatients) {
                            patient.checked = true
                            patient.checkHidden = false
                        }
                    }
                    // refreshPatientStates also sets checked true for every row while isLoading is
                    // on, so new rows arrive ticked.
                    refreshPatientStates(patients)
                } else {
                    // Setting currentPage before setUpPatientsList matters, since the adapter and
                    // the scroll listener both read it.
                    viewModel.currentPage = 1
                    setUpPatientsList(patients)
                }
            }
        })

        // Mirrors the active-list observer, with 2 as this list's page value.
        viewModel.inactiveList.observe(viewLifecycleOwner, Observer { patients ->

            if (patients == null || patients.size == 0) {
                showNoResults()
            } else {
                hideNoResults()
            }

            if (patients != null && patients.size > 0) {
                if (viewModel.currentPage == 2 && patientsAdapter != null) {
                    if (viewModel.isLoading) {
                        for (patient in viewModel.loadedPatients) {
                            patient.checked = true
                            patient.checkHidden = false
                        }
                    }
                    refreshPatientStates(patients)
                } else {
                    viewModel.currentPage = 2
                    setUpPatientsList(patients)
                }
            }
        })

        // Mirrors the active-list observer, with 3 as this list's page value.
        viewModel.allPatientsList.observe(viewLifecycleOwner, Observer { patients ->

            if (patients == null || patients.size == 0) {
                showNoResults()
            } else {
                hideNoResults()
            }

            if (patients != null && patients.size > 0) {
                if (viewModel.currentPage == 3 && patientsAdapter != null) {
                    if (viewModel.isLoading) {
                        for (patient in viewModel.loadedPatients) {
                            patient.checked = true
                            patient.checkHidden = false
                        }
                    }
                    refreshPatientStates(patients)
                } else {
                    viewModel.currentPage = 3
                    setUpPatientsList(patients)
                }
            }
        })

        viewModel.loading.observe(viewLifecycleOwner, Observer { loading ->
            if (loading) (activity as BaseActivity).showProgress() else (activity as BaseActivity).hideProgress()
        })

    }

    /**
     * Builds a new adapter and scroll listener for the current list; the guard skips the work when
     * the fragment is detached, since requireActivity and requireContext would throw.
     */
    fun setUpPatientsList(patients: List<SelectablePatient>) {
        if (activity != null && isAdded) {
            patientsAdapter = BroadcastPatientsAdapter(
                requireActivity().layoutInflater,
                patients,
                viewModel.currentPage,
                requireContext(),
                object : BroadcastPatientsAdapter.BroadcastClickListener {
                    override fun onItemClick(i: Int, holder: BroadcastPatientsAdapter.BroadcastViewHolder) {
                        // While isLastPage is true, refreshPatientStates hides the header, so the
                        // tapped position maps straight onto the patients list.
                        if (viewModel.isLastPage) {

                            val item = patientsAdapter!!.patients[i]

                            val selectedList = viewModel.selectedRecipients.map { it.second }.toMutableList()
                            // Picks are matched by patient id, not by object or position, so a
                            // patient is found even after its row has been reloaded.
                            val item2 = selectedList.any { it.id == item.id }

                            if (item2) {
                                val item3 = viewModel.selectedRecipients.find { it.second.id == item.id }
                                deselectPatient(item3)
                            } else {
                                // The pair records the row index at the time of the pick; later
                                // lookups and removals go by id instead.
                                viewModel.selectedRecipients.add(i to item)
                                selectedList.add(item)
                                // let returns Unit, which is non-null, so run only executes when
                                // no strip adapter exists yet.
                                selectedAdapter?.let {
                                    updateSelectedList(selectedList)
                                } ?: run {
                                    showSelectedList(selectedList)
                                }
                                setNextEnabled(true)
                                // Both the view model's loaded list and the adapter's list are
                                // flagged, since they are separate lists in this code.
                                viewModel.loadedPatients.find { it.id == item.id }?.checked = true
                                patientsAdapter!!.patients.find { it.id == item.id }?.checked = true
                                refreshPatientStates(patientsAdapter!!.patients)
                            }
                        } else {
                            // With the header shown, position 0 is the header and data row n sits
                            // at position n + 1, so tapping position 3 selects patients[2].
                            if (i != 0) { // [i - 1] porque los datos empiezan en 1 por el cabezal

                                val item = patientsAdapter!!.patients[i - 1]
                                val selectedList = viewModel.selectedRecipients.map { it.second }.toMutableList()
                                val item2 = selectedList.any { it.id == item.id }

                                if (item2) {
                                    val item3 = viewModel.selectedRecipients.find { it.second.id == item.id }
                                    deselectPatient(item3)
                                } else {
                                    viewModel.selectedRecipients.add(i - 1 to item)
                                    selectedList.add(item)
                                    selectedAdapter?.let {
                                        updateSelectedList(selectedList)
                                    } ?: run {
                                        showSelectedList(selectedList)
                                    }
                                    setNextEnabled(true)
                                    viewModel.loadedPatients.find { it.id == item.id }?.checked = true
                                    patientsAdapter!!.patients.find { it.id == item.id }?.checked = true
                                    refreshPatientStates(patientsAdapter!!.patients)
                                }
                            } else {
                                (requireActivity() as BroadcastingActivity).hideKeyboard()

                                // 0 es el cabezal
                                viewModel.selectedRecipients.toList().forEach { selectedPatient ->
                                    deselectPatient(selectedPatient)
                                }

                                // The header toggles select-all mode: turning it off hides the
                                // checkboxes, brings back search and disables next; turning it on
                                // does the reverse and ticks every loaded row.
                                if (viewModel.isLoading) {
                                    viewModel.isLoading = false
                                    patientsAdapter!!.checkVisible = false
                                    layoutSearch.visibility = View.VISIBLE
                                    // Only the header row is redrawn here; the data rows are
                                    // redrawn by the refreshPatientStates call that follows.
                                    patientsAdapter!!.notifyItemChanged(i)
                                    setNextEnabled(false)

                                    viewModel.loadedPatients.forEach { p ->
                                        p.checked = false
                                        p.checkHidden = true
                                    }
                                    patientsAdapter!!.patients.forEach { p ->
                                        p.checked = false
                                        p.checkHidden = true
                                    }
                                    refreshPatientStates(patientsAdapter!!.patients)
                                } else {
                                    viewModel.isLoading = true
                                    patientsAdapter!!.checkVisible = true
                                    layoutSearch.visibility = View.GONE
                                    patientsAdapter!!.notifyItemChanged(i)
                                    setNextEnabled(true)

                                    viewModel.loadedPatients.forEach { p ->
                                        p.checked = true
                                        p.checkHidden = false
                                    }
                                    patientsAdapter!!.patients.forEach { p ->
                                        p.checked = true
                                        p.checkHidden = false
                                    }
                                    refreshPatientStates(patientsAdapter!!.patients)
                                }
                            }
                        }
                    }
                }
            )

            val manager = LinearLayoutManager(context)
            patientsList.layoutManager = manager
            patientsList.adapter = patientsAdapter!!
            // Clearing first stops listeners from earlier adapters piling up, each of which would
            // request more pages.
            patientsList.clearOnScrollListeners()

            patientsList.addOnScrollListener(
                object : EndlessScrollListener(manager, null) {
                    // onLoadMore is always called with a null search, so paging continues the
                    // unfiltered list.
                    override fun onLoadMore(page: Int, view: RecyclerView) {
                        when (viewModel.currentPage) {
                            1 -> {
                                // A page is requested only when the list already holds as many as
                                // a full set of earlier pages of 10: for page 3 it needs at least
                                // 20 items, so a short list stops asking.
                                if (viewModel.activeList.value!!.size >= (page - 1) * 10) {
                                    viewModel.loadActivePatientsList(null, page)
                                }
                            }
                            2 -> {
                                if (viewModel.inactiveList.value!!.size >= (page - 1) * 10) {
                                    viewModel.loadInactivePatientsList(null, page)
                                }
                            }
                            3 -> {
                                if (viewModel.allPatientsList.value!!.size >= (page - 1) * 10) {
                                    viewModel.loadAllPatientsList(null, page)
                                }
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Removes one pick (a null pair removes nothing but still runs the rest), then updates the
     * strip, the next button and the row checks.
     */
    fun deselectPatient(item3: Pair<Int, SelectablePatient>?) {
        item3?.let {
            viewModel.selectedRecipients.remove(it)
        }
        // An empty selection hides the strip and drops its adapter, so the next pick creates a new
        // one.
        if (viewModel.selectedRecipients.isEmpty()) {
            selectedAdapter = null
            selectedLayout.visibility = View.GONE
            setNextEnabled(false)
        } else {
            val selectedList = viewModel.selectedRecipients.map { it.second }
            updateSelectedList(selectedList)
        }
        item3?.let {
            viewModel.loadedPatients.find { it2 -> it2.id == it.second.id }?.checked = false
        }
        // With no adapter yet the loaded patients are used to build one; otherwise the rows are
        // recomputed from the selection, which settles the checked flag set just above.
        if (patientsAdapter == null) {
            setUpPatientsList(viewModel.loadedPatients)
        } else {
            refreshPatientStates(viewModel.loadedPatients)
        }
    }

    /**
     * Leaves select-all mode and empties the selection; the list's row flags are not recomputed
     * here.
     */
    fun clearSelection() {
        (requireActivity() as BroadcastingActivity).hideKeyboard()

        viewModel.isLoading = false
        patientsAdapter?.checkVisible = false
        setNextEnabled(false)
        // Assigns a new empty list rather than clearing the old one.
        viewModel.selectedRecipients = ArrayList<Pair<Int, SelectablePatient>>()
        selectedAdapter = null
        selectedLayout.visibility = View.GONE
        // Clearing the text fires every watcher added to search, including the SearchTextWatcher
        // attached in onViewCreated.
        search.setText(null as String?)
        layoutSearch.visibility = View.VISIBLE
    }

    fun onSearchTextChanged(searchText: String?) {
        // Null and empty text both count as no search; any other text sets isLastPage, which hides
        // the header and stops row indexes from being offset.
        viewModel.isLastPage = if ((searchText != null) && (searchText != "")) true else false

        // A search always reloads page 1 of the list in use, and the matching observer then
        // refreshes the rows in place.
        when (viewModel.currentPage) {
            1 -> {
                viewModel.loadActivePatientsList(searchText, 1)
            }
            2 -> {
                viewModel.loadInactivePatientsList(searchText, 1)
            }
            3 -> {
                viewModel.loadAllPatientsList(searchText, 1)
            }
        }
    }

    /**
     * This recomputes `checked` for every given patient from selectedRecipients, or marks it
     * checked while the header toggle is on, which overrides any value set before the call. It
     * does nothing until patientsAdapter exists.
     */
    fun refreshPatientStates(patients: List<SelectablePatient>) {
        patientsAdapter?.let {
            // The picked patients are mapped once so each row is only checked against this list.
            val selected = viewModel.selectedRecipients.map { it.second }
            patients.forEach { patient ->
                patient.checked = viewModel.isLoading || selected.any { it.id == patient.id }
            }

            // During a search the list jumps back to the top so the first match is visible;
            // without a search the header row is shown again.
            if (viewModel.isLastPage) {
                patientsAdapter!!.patients = patients
                patientsAdapter!!.hideHeader = true
                patientsAdapter!!.notifyDataSetChanged()
                patientsList.scrollToPosition(0)
            } else {
                patientsAdapter!!.patients = patients
                patientsAdapter!!.hideHeader = false
                patientsAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Next is only ever enabled or disabled through this method.
     */
    fun setNextEnabled(enable: Boolean) {
        next.isEnabled = enable
    }

    protected fun showNoResults() {
        layoutNoResults.visibility = View.VISIBLE
        patientsList.visibility = View.GONE
        // The icon and text depend on whether a search is active: an empty search result and an
        // empty list get different messages.
        if (viewModel.isLastPage) {
            imageNoResults.setImageResource(R.drawable.ic_no_results)
            textNoResults.text = this.getText(R.string.difussion_no_results)
        } else {
            imageNoResults.setImageResource(R.drawable.ic_no_users)
            textNoResults.text = this.getText(R.string.difussion_no_users)
        }
    }

    protected fun hideNoResults() {
        layoutNoResults.visibility = View.GONE
        patientsList.visibility = View.VISIBLE
    }

    /**
     * Creates the strip adapter with a remove listener tied back to this fragment, and does
     * nothing when the fragment is detached.
     */
    protected fun showSelectedList(users: List<SelectablePatient>) {
        if (activity != null && isAdded) {
            selectedLayout.visibility = View.VISIBLE
            selectedAdapter = SelectedPatientsAdapter(
                requireActivity().layoutInflater,
                users,
                requireContext(),
                BroadcastingSelectRemoveListener(this)
            )
            selectedList.adapter = selectedAdapter!!
        }
    }

    /**
     * Does nothing when no strip adapter exists, so the first pick must go through
     * showSelectedList instead.
     */
    fun updateSelectedList(users: List<SelectablePatient>) {
        selectedAdapter?.let {
            it.patients = users
            it.notifyDataSetChanged()
        }
    }
}
