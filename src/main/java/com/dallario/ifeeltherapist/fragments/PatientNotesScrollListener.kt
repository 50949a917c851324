/*
 * Pages patient notes into PatientNotesFragment as the list scrolls down, and passes scroll events
 * to the optional button listener through EndlessScrollListener.
 */
package com.dallario.ifeeltherapist.fragments

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.EndlessScrollListener

class PatientNotesScrollListener (
    manager: LinearLayoutManager,
    val fragment: PatientNotesFragment,
    fabVisibilityListener: FabVisibilityListener?
): EndlessScrollListener(manager, 1, "down", fabVisibilityListener) {

    override fun onLoadMore(page: Int, view: RecyclerView) {
        // Fetches the page only if every earlier page delivered ten notes; for example, page 3
        // needs at least 20 loaded notes, otherwise nothing is requested.
        if (fragment.viewModel.notes.value!!.size >= (page - 1) * 10) {

            fragment.viewModel.loadNotes(
                fragment.viewModel.patient,
                page
            )

        } else {

            val size = fragment.viewModel.notes.value!!.size

        }
    }

}
