/*
 * Shows or hides the patient notes fragment's top button from scroll events: stopping at place 0
 * hides it, stopping anywhere else shows it, and any scroll with a non-negative direction shows
 * it.
 */
package com.dallario.ifeeltherapist.fragments

import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton

class FabVisibilityListener(val fragment: PatientNotesFragment): ChatFragment.ScrollCallback {

    override fun onScrollIdle(place: Int) {

        if (place == 0) {
            fragment.fabTop.visibility = View.GONE
        } else {
            fragment.fabTop.visibility = View.VISIBLE
        }

    }

    override fun onScrollActive(direction: Int) {
        if (direction >= 0) {
            fragment.fabTop.visibility = View.VISIBLE
        }
    }

}
