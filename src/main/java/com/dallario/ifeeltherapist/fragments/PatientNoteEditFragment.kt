/*
 * Screen for changing or deleting an existing patient note that arrives as JSON in the fragment
 * arguments. The parsed note is posted to the view model, and a first-loading flag then triggers a
 * reload of that note by its id. The rest matches the create screen: save is gated on non-empty
 * body text, and clicks and view-model LiveData go to listener and observer classes keyed by
 * integer codes, with delete added. A back press pops the back stack entry named after this class.
 */
package com.dallario.ifeeltherapist.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import app.ui.listeners.PatientNoteEditClickListener
import app.ui.listeners.PatientNoteEditObserver
import com.google.gson.Gson
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.NoteBO
import com.dallario.ifeeltherapist.viewmodels.PatientEditNoteViewModel

class PatientNoteEditFragment : Fragment() {
    lateinit var titleEdit: EditText
    lateinit var textEdit: EditText
    lateinit var save: Button
    lateinit var cancel: TextView
    lateinit var delete: TextView
    lateinit var title: TextView
    val viewModel : PatientEditNoteViewModel by viewModels()

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.findItem(R.id.notes).isVisible = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_create_and_edit_note, container, false)
        setHasOptionsMenu(true)
        // Both patient_id and note must be present. Otherwise nothing is posted here, and
        // noteLiveData stays unset for the delete callback.
        if (arguments != null && requireArguments().containsKey("patient_id") && requireArguments().containsKey("note")) {
            val patientId = requireArguments().getInt("patient_id")
            // The !! throws if the note key holds null.
            val noteJson = requireArguments().getString("note")!!
            val note : NoteBO = Gson().fromJson(noteJson, NoteTypeToken().type)
            viewModel.patientId = patientId
            // postValue delivers later on the main thread, so noteLiveData is still unset when
            // this line returns.
            viewModel.mutableNoteLiveData.postValue(note)
            viewModel.mutableFirstTimeLoading.postValue(true)
        }
        titleEdit = view.findViewById(R.id.title_edit)
        textEdit = view.findViewById(R.id.text_edit)
        title = view.findViewById(R.id.title)
        save = view.findViewById(R.id.ok)
        // Stays disabled until the text watcher below sees non-empty body text.
        save.isEnabled = false
        cancel = view.findViewById(R.id.cancel)
        delete = view.findViewById(R.id.delete)

        title.setText(R.string.edit_note)

        textEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                save.isEnabled = charSequence != null && charSequence.isNotEmpty()
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        viewModel.noteLiveData.observe(viewLifecycleOwner, PatientNoteEditObserver(this, 0))
        viewModel.firstTimeLoading.observe(viewLifecycleOwner) {
            // Ignores the emitted value and reloads using the current note's id. The note was
            // posted before the flag, so it is already set when this runs, but a null note would
            // make the cast throw.
            viewModel.loadNote((viewModel.noteLiveData.value as NoteBO).id)
        }

        viewModel.createdSuccessfully.observe(viewLifecycleOwner, PatientNoteEditObserver(this, 1))
        viewModel.error.observe(viewLifecycleOwner, PatientNoteEditObserver(this, 2))
        viewModel.loading.observe(viewLifecycleOwner, PatientNoteEditObserver(this, 3))

        save.setOnClickListener(PatientNoteEditClickListener(this, 0))
        cancel.setOnClickListener(PatientNoteEditClickListener(this, 1))
        delete.setOnClickListener(PatientNoteEditClickListener(this, 2))

        // Pops inclusively by simple class name, so the transaction that added this fragment must
        // have used that name.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                requireActivity().supportFragmentManager.popBackStackImmediate(PatientNoteEditFragment::class.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        })

        return view
    }

    override fun onResume() {
        super.onResume()
        requireActivity().setTitle(getString(R.string.patient_notes))
    }

}
