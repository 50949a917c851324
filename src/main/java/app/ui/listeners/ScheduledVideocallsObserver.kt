/*
 * Routes LiveData values for the scheduled videocalls list by mode. Modes 0 and 1 push a session
 * list into the active or inactive adapter, 2 forwards a sync status string to the activity, and
 * any other mode shows or hides progress. Null lists are ignored, and each branch's cast assumes
 * the mode matches the observed value's type.
 */
package app.ui.listeners

import androidx.lifecycle.Observer
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.fragments.ScheduledVideocallsListFragment

class ScheduledVideocallsObserver(private val fragment: ScheduledVideocallsListFragment, private val mode: Int) : Observer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(it: Any?) {
        when (mode) {
            0 -> {
                val list=it as List<Nothing>?
                if (list != null) {
                    // setupLists runs before the adapter check. If the adapter is still null
                    // afterwards, the list is dropped and nothing is redrawn.
                    fragment.setupLists(true)
                    if (fragment.activeAdapter != null) {
                        // notifyDataSetChanged redraws the whole list, because no diff against the
                        // old sessions is made.
                        fragment.activeAdapter!!.sessions = list
                        fragment.activeAdapter!!.notifyDataSetChanged()
                    }
                }
            }
            1 -> {
                val list=it as List<Nothing>?
                if (list != null) {
                    fragment.setupLists(false)
                    if (fragment.inactiveAdapter != null) {
                        fragment.inactiveAdapter!!.sessions = list
                        fragment.inactiveAdapter!!.notifyDataSetChanged()
                    }
                }
            }
            2 -> {
                val syncStatus=it as String
                (fragment.activity as BaseActivity).showSyncStatus(syncStatus)
            }
            else -> {
                val showProgress=it as Boolean
                if (showProgress){
                    (fragment.activity as BaseActivity).showProgress()
                }else{
                    (fragment.activity as BaseActivity).hideProgress()
                }
            }
        }
    }
}
