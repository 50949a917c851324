/*
 * Writes a fixed minutes and seconds pair as mm:ss each time it runs, into the detail fragment's
 * initial label when kind is 0 and into its duration label otherwise.
 */
package app.ui.listeners

import com.dallario.ifeeltherapist.fragments.ContentSharingDetailFragment

class ContentSharingTimeRunnable(
        val fragment: ContentSharingDetailFragment,
        val minutes: Int,
        val seconds: Int,
        val kind: Int
) : Runnable {

    override fun run() {
        when(kind){
            0 -> fragment.initial.text = String.format("%02d:%02d", minutes, seconds)
            else -> fragment.duration.text = String.format("%02d:%02d", minutes, seconds)
        }
    }
}
