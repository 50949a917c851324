/*
 * Forwards each LiveData value to the fragment's hosting BaseActivity: for kind DEFAULT_SECTION
 * the value is a sync status string, and for any other kind it is a Boolean that shows or hides
 * progress.
 */
package app.ui.listeners

import androidx.lifecycle.Observer
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.fragments.ContentSharingFragment

class ContentSharingObserver(
        val fragment: ContentSharingFragment,
        val kind: Int
): Observer<Any> {

    override fun onChanged(t: Any?) {
        when(kind){
            DEFAULT_SECTION -> {

                fragment.run {

                    // A null value is allowed here and is passed on unchanged as the status.
                    val status = t as String?
                    (activity as BaseActivity).showSyncStatus(status)
                }
            }

            else -> fragment.run {

                // The cast requires a non-null Boolean, so the observed source for this kind must
                // not emit null.
                val showProgress = t as Boolean
                if (showProgress) {
                    (activity as BaseActivity).showProgress()
                } else {
                    (activity as BaseActivity).hideProgress()
                }
            }
        }
    }

    companion object {
        const val DEFAULT_SECTION: Int = 0x00000000
    }
}
