/*
 * Acts as one click listener for every control on the patient-selection screen, where the selector
 * fixed at construction picks the action: three filter tabs, search, clear search, or, for any
 * other value, opening the preview. Each tab clears the selection, activates only its own layout
 * and asks the view model for page 1 of that list with a null query. Search and clear hide the
 * keyboard and forward the query to the fragment. The default branch builds the preview's
 * arguments from the fragment's arguments and view-model state, then adds the preview over the
 * container in a back-stack transaction.
 */
package app.ui.listeners

import android.os.Bundle
import android.view.View
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BroadcastingActivity
import com.dallario.ifeeltherapist.fragments.BroadcastingPreviewFragment
import com.dallario.ifeeltherapist.fragments.BroadcastingSelectPatientsFragment

class BroadcastingSelectClickListener(private val fragment: BroadcastingSelectPatientsFragment, private val selector: Int): View.OnClickListener {
    override fun onClick(view: View) {
        when (selector) {
            ACTIVE_PATIENTS -> {
                fragment.clearSelection()
                fragment.activeLayout.isActivated = true
                fragment.inactiveLayout.isActivated = false
                fragment.allLayout.isActivated = false
                fragment.viewModel.loadActivePatientsList(null, 1)
            }
            INACTIVE_PATIENTS -> {
                fragment.clearSelection()
                fragment.activeLayout.isActivated = false
                fragment.inactiveLayout.isActivated = true
                fragment.allLayout.isActivated = false
                fragment.viewModel.loadInactivePatientsList(null, 1)
            }
            ALL_PATIENTS -> {
                fragment.clearSelection()
                fragment.activeLayout.isActivated = false
                fragment.inactiveLayout.isActivated = false
                fragment.allLayout.isActivated = true
                fragment.viewModel.loadAllPatientsList(null, 1)
            }
            SEARCH_ACTION -> {
               // Only a null text is skipped; an empty field still runs a search with "".
               if (fragment.searchInput.text != null) {
                    (fragment.requireActivity() as BroadcastingActivity).hideKeyboard()
                    fragment.onSearchTextChanged(fragment.searchInput.text.toString())
                }
            }
            CLEAR_ACTION -> {
                (fragment.requireActivity() as BroadcastingActivity).hideKeyboard()
                fragment.searchInput.setText("")
                // After blanking the field, the query is forwarded as null rather than an empty
                // string.
                fragment.onSearchTextChanged(null)
            }
            else -> {
                // Next is disabled before navigating; the message fragment's back handler
                // re-enables it when the preview is popped.
                fragment.setNextEnabled(false)
                (fragment.requireActivity() as BroadcastingActivity).hideKeyboard()
                val previewFragment = BroadcastingPreviewFragment()
                val args = Bundle()
                // The message is copied only when the fragment's arguments carry it; otherwise the
                // preview receives no message key.
                if (fragment.arguments != null && fragment.requireArguments()
                        .containsKey(MESSAGE_PARAM)
                ) {
                    args.putString(
                        MESSAGE_PARAM,
                        fragment.requireArguments().getString(MESSAGE_PARAM)
                    )
                }
                // While the list is still loading, only the allPatients flag is sent. Otherwise
                // the ids come from each pair's second element; for example, recipients with ids 4
                // and 9 give [4, 9], and an empty selection gives an empty array.
                if (fragment.viewModel.isLoading) {
                    args.putBoolean(ALL_PATIENTS_PARAM, true)
                } else {
                    val selectedIds: MutableList<Int> = ArrayList()
                    for (pair in fragment.viewModel.selectedRecipients) {
                        selectedIds.add(pair.second.id)
                    }
                    args.putIntArray(PATIENTS_PARAM, selectedIds.toIntArray())
                }
                fragment.searchInput.setText("")
                args.putInt(PEOPLE_TYPE_PARAM, fragment.viewModel.currentPage)
                previewFragment.arguments = args
                val transaction = fragment.requireActivity().supportFragmentManager.beginTransaction()
                transaction.setCustomAnimations(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right
                )
                // Using add instead of replace keeps the selection fragment under the preview,
                // which the back handler's cast after popping depends on.
                transaction.add(R.id.container, previewFragment)
                transaction.addToBackStack("")
                // The commit also goes through after state has been saved, in which case the
                // transaction can be lost on restore.
                transaction.commitAllowingStateLoss()
            }
        }
    }

    companion object {
        /**
         * Selector values; any other integer falls into the preview branch.
         */
        private const val ACTIVE_PATIENTS = 0
        private const val INACTIVE_PATIENTS = 1
        private const val ALL_PATIENTS = 2
        private const val SEARCH_ACTION = 3
        private const val CLEAR_ACTION = 4
        private const val MESSAGE_PARAM = "message"
        private const val ALL_PATIENTS_PARAM = "allPatients"
        private const val PATIENTS_PARAM = "ids"
        private const val PEOPLE_TYPE_PARAM = "peopleType"
    }
}
