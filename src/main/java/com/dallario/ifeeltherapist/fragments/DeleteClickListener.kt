/*
 * Dialog click callback that deletes the note shown by the given edit fragment, using that note's
 * id.
 */
package com.dallario.ifeeltherapist.fragments

import app.ui.CustomDialogFragment
import com.dallario.ifeeltherapist.domain.NoteBO

class DeleteClickListener(private val fragment: PatientNoteEditFragment) :  CustomDialogFragment.ClickCallback {

    override fun onClick() {
        // With no note loaded yet, the click does nothing.
        if (fragment.viewModel.noteLiveData.value != null) {
            fragment.viewModel.deleteNote((fragment.viewModel.noteLiveData.value as NoteBO).id)
        }
    }

}
