/*
 * Screen for writing a new note for the patient named in the fragment arguments. It uses the
 * shared create/edit layout, hides the delete control and keeps save disabled until the body text
 * is non-empty. Save and cancel clicks, and the view model's result, error and loading LiveData,
 * go to listener and observer classes, each told apart by an integer code. A back press pops this
 * fragment's back stack entry, so the fragment must have been added under its simple class name.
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
import app.ui.listeners.PatientNoteClickListener
import app.ui.listeners.PatientNoteObserver
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.viewmodels.PatientCreateNoteViewModel

class PatientNoteCreateFragment : Fragment() {
    lateinit var titleEdit: EditText
    lateinit var textEdit: EditText
    lateinit var save: Button
    lateinit var cancel: TextView
    val viewModel : PatientCreateNoteViewModel by viewModels()

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The inflated menu must contain an item with this id, or findItem returns null and this
        // line throws.
        menu.findItem(R.id.notes).isVisible = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_create_and_edit_note, container, false)
        setHasOptionsMenu(true)
        // Without a patient_id argument, the view model's selectedPatientId is left as it was.
        if (arguments != null && requireArguments().containsKey("patient_id")) {
            val patientId = requireArguments().getInt("patient_id")
            viewModel.selectedPatientId = patientId
        }
        titleEdit = view.findViewById(R.id.title_edit)
        textEdit = view.findViewById(R.id.text_edit)

        val title: TextView = view.findViewById(R.id.title)
        title.setText(R.string.create_note)

        save = view.findViewById(R.id.ok)
        // Starts disabled because the body field starts empty, and only the text watcher below
        // enables it.
        save.isEnabled = false
        cancel = view.findViewById(R.id.cancel)

        val delete: TextView = view.findViewById(R.id.delete)
        delete.visibility = View.GONE

        textEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Only the body text gates saving, so an empty title does not disable the button.
                save.isEnabled = charSequence != null && charSequence.isNotEmpty()
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        viewModel.createdSuccessfully.observe(viewLifecycleOwner, PatientNoteObserver(this, 0))
        viewModel.error.observe(viewLifecycleOwner, PatientNoteObserver(this, 1))
        viewModel.loading.observe(viewLifecycleOwner, PatientNoteObserver(this, 2))

        save.setOnClickListener(PatientNoteClickListener(this, 0))
        cancel.setOnClickListener(PatientNoteClickListener(this, 1))

        // Bound to the view lifecycle, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                requireActivity().supportFragmentManager.popBackStackImmediate(PatientNoteCreateFragment::class.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        })

        return view
    }

    override fun onResume() {
        super.onResume()
        requireActivity().setTitle(getString(R.string.patient_notes))
    }

}
