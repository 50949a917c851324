/*
 * Shows a patient's notes in a scrolling list backed by PatientNotesViewModel. onCreateView stores
 * the patient_id argument in the view model and subscribes showNotes to the notes stream, with
 * PatientNotesObserver handling the error and loading streams. Each onResume drops the adapter and
 * asks for page 1, so the next notes emission rebuilds the adapter and re-attaches the layout
 * manager, FAB click handler and scroll listener.
 */
package com.dallario.ifeeltherapist.fragments

import app.chat.NotesAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.NoteBO
import com.dallario.ifeeltherapist.viewmodels.PatientNotesViewModel
import app.ui.listeners.FragmentClickListener
import app.ui.listeners.NoteOpenListener
import app.ui.listeners.PatientNotesObserver

class PatientNotesFragment : Fragment() {
	lateinit var notesList: RecyclerView
	lateinit var fabTop: FloatingActionButton
	private var adapter: NotesAdapter? = null
	val viewModel by viewModels<PatientNotesViewModel>()

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		super.onCreateOptionsMenu(menu, inflater)
		// This runs only because onCreateView calls setHasOptionsMenu(true), and the menu built by
		// the host must already contain R.id.notes.
		menu.findItem(R.id.notes).isVisible = true
	}

	override fun onCreateView(inflater: LayoutInflater,
	                          container: ViewGroup?,
	                          savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_patient_notes,
		                            container,
		                            false)
		setHasOptionsMenu(true)

		// patient id passed in the arguments
		if (requireArguments().containsKey("patient_id")) {
			// Without the key, currentPage keeps whatever value the view model already holds;
			// requireArguments itself throws if no arguments bundle was set.
			viewModel.currentPage = requireArguments().getInt("patient_id")
		}

		notesList = view.findViewById(R.id.notes_list)
		fabTop = view.findViewById(R.id.fab_top)
		fabTop.visibility = View.GONE

		// Observing with viewLifecycleOwner ends these subscriptions when the view is destroyed,
		// so a recreated view does not stack duplicate observers.
		viewModel.notesLiveData.observe(this.viewLifecycleOwner, ::showNotes)
		viewModel.error.observe(this.viewLifecycleOwner, PatientNotesObserver(this, 0))
		viewModel.loading.observe(this.viewLifecycleOwner, PatientNotesObserver(this, 1))

		return view
	}

	override fun onResume() {
		super.onResume()
		requireActivity().title = getString(R.string.patient_notes)

		// Clearing the adapter sends showNotes down its rebuild branch for the data loaded next.
		adapter = null
		viewModel.loadNotes(viewModel.currentPage, 1)
	}

	private fun showNotes(notes: List<NoteBO>) {
		// requireActivity and requireContext below would throw once the fragment is detached, so
		// late emissions are dropped.
		if (activity == null || !isAdded) {
			return
		}
		if (adapter == null) {
			adapter = NotesAdapter(requireActivity().layoutInflater,
			                       notes,
			                       requireContext(),
			                       NoteOpenListener(this))
			val layoutManager = LinearLayoutManager(context)
			notesList.layoutManager = layoutManager
			notesList.adapter = adapter
			fabTop.setOnClickListener(FragmentClickListener(this,
			                                                5))
			// Each rebuild adds a new scroll listener, and clearing first keeps only one attached
			// to the list.
			notesList.clearOnScrollListeners()
			notesList.addOnScrollListener(
					PatientNotesScrollListener(
							layoutManager,
							this,
							FabVisibilityListener(this)
					)
			)
			adapter?.notes = notes
		} else {
			adapter!!.notes = notes
		}
		adapter?.notifyDataSetChanged()
	}

	companion object {
		const val DEFAULT_VALUE = 0
	}
}
