/*
 * Handles the save and delete buttons of the videocall detail fragment. The two public
 * constructors differ only in argument order, and that order fixes the kind: fragment first for
 * saving, videocall first for deleting.
 */
package app.ui.listeners

import android.view.View
import com.dallario.ifeeltherapist.domain.VideocallBO

class VideocallClickListener private constructor(
        private val kind: Int,
        private val videocall: VideocallBO,
        private val fragment: ScheduledVideocallDetailFragment,
) : View.OnClickListener {

    constructor(
            fragment: ScheduledVideocallDetailFragment,
            videocall: VideocallBO) :
            this(0, videocall, fragment)

    constructor(
            videocall: VideocallBO,
            fragment: ScheduledVideocallDetailFragment) :
            this(1, videocall, fragment)

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                fragment.apply {
                    model.updateVideocall(videocall.id, videocall.patientName!!, model.selectedId!!)
                    // Marks the update as pending so that the detail observer, on its next
                    // videocall emission, shows a toast and closes the screen.
                    model.isUpdating = true
                }
            }
            else -> {
                // An id that is not a whole number sends no delete request.
                videocall.id.toIntOrNull()?.let {
                    fragment.model.deleteVideocall(it)
                }
            }
        }
    }
}
