/*
 * Removes a tapped chip from the selected recipients: it drops the matching pair from the view
 * model, then either hides the chip row and disables next when none remain or rebuilds the chips
 * from the rest. It then clears the selected flag on the matching loaded patient and builds or
 * refreshes the patients list.
 */
package app.ui.listeners

import android.view.View
import app.chat.SelectedPatientsAdapter
import com.dallario.ifeeltherapist.fragments.BroadcastingSelectPatientsFragment
import model.SelectablePatient

class BroadcastingSelectRemoveListener(private val fragment: BroadcastingSelectPatientsFragment): SelectedPatientsAdapter.SelectedClickListener {
    override fun onItemClick(position: Int) {
        val removedSelectable = fragment.selectedAdapter!!.patients[position]
        // Matching is by id, not identity. When no pair matches, removed is null, so nothing is
        // removed and nothing is unmarked.
        val removed = fragment.viewModel.selectedRecipients.firstOrNull {it.second.id == removedSelectable.id}

        fragment.viewModel.selectedRecipients.remove(removed)

        if (fragment.viewModel.selectedRecipients.isEmpty()) {
            fragment.selectedAdapter = null
            fragment.selectedLayout.visibility = View.GONE
            fragment.setNextEnabled(false)
        } else {
            val list = mutableListOf<SelectablePatient>()
            for (pair in fragment.viewModel.selectedRecipients) {
                list.add(pair.second)
            }
            fragment.updateSelectedList(list)
        }

        // Unmark the removed recipient in the loaded patients list
        if (removed != null) {
            val selected = fragment.viewModel.loadedPatients.firstOrNull { it.id == removed.second.id}
            selected?.selected = false
        }

        // Without a patients adapter the list is built from scratch; otherwise only item states
        // are refreshed.
        if (fragment.patientsAdapter == null) {
            fragment.setUpPatientsList(fragment.viewModel.loadedPatients)
        } else {
            fragment.refreshPatientStates(fragment.viewModel.loadedPatients)
        }
    }
}
