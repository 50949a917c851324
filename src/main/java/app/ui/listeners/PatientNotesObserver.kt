/*
 * Routes LiveData values from the notes list screen to the hosting BaseActivity. Action 0 shows a
 * string as sync status; any other code reads a boolean and shows or hides progress.
 */
package app.ui.listeners

import androidx.lifecycle.Observer
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.fragments.PatientNotesFragment

class PatientNotesObserver<T> : Observer<T> {
    private var fragment: PatientNotesFragment
    private var action: Int = 0

    constructor(fragment: PatientNotesFragment, action: Int) {
        this.fragment = fragment
        this.action = action
    }

    override fun onChanged(data: T) {
        when (action) {
            0 -> {
                (fragment.getActivity() as BaseActivity).showSyncStatus(data as String)
            }
            else -> {
                // getActivity() must return a BaseActivity; a null activity makes the cast throw.
                if (data as Boolean) {
                    (fragment.getActivity() as BaseActivity).showProgress()
                } else {
                    (fragment.getActivity() as BaseActivity).hideProgress()
                }
            }
        }
    }
}
